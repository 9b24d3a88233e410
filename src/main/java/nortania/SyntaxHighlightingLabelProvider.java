/*
 * Table column that shows each highlighting context by its name; getValue casts the row to
 * Context, so the table must hold Context items only.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class SyntaxHighlightingLabelProvider extends TextColumn {
    final SyntaxHighlightingPage page;

    SyntaxHighlightingLabelProvider(SyntaxHighlightingPage page, String text) {
        super(text);
        this.page = page;
    }

    @NotNull
    public String getLabel(@NotNull Context context) {
        return context.getName();
    }

    @NotNull
    @Override
    public String getValue(@NotNull Object element) {
        return getLabel((Context) element);
    }


}
