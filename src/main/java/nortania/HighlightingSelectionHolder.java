/*
 * Action that opens the syntax-highlighting dialog preset with the subclass's current selection.
 * Through a HighlightingApplyTask, it writes the dialog's result back with setSelection.
 * Subclasses decide where the selection is stored; create returns the variant backed by a
 * DiffPanel's current group.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HighlightingSelectionHolder extends Action {

    @NotNull
    private final PanelContext context;

    public static HighlightingSelectionHolder create(@NotNull DiffPanel diffPanel, @NotNull PanelContext context) {
        return new DefaultHighlightingSelection(context, diffPanel);
    }

    protected HighlightingSelectionHolder(@NotNull PanelContext context) {
        this.context = context;
    }

    @Override
    protected boolean isOptional() {
        // Whether the action is optional follows the shared ItemList.optional flag.
        return ItemList.optional;
    }

    @Override
    protected void execute() {
        final Context selection = getSelection();

        final SyntaxHighlightingPage page = new SyntaxHighlightingPage(selection, context);
        page.open(new HighlightingApplyTask(this, page));
    }

    @Nullable
    protected abstract Context getSelection();

    /**
     * Receives null when the dialog's no-highlighting entry is chosen.
     */
    protected abstract void setSelection(@Nullable Context selection);


}
