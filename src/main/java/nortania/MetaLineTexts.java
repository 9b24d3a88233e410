package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the file compare's meta lines: the count of hidden equal lines, or a note's text.
 */
final class MetaLineTexts implements LineAttacher {
    @NotNull
    @Override
    public String textOf(@NotNull Object meta) {
        if (meta instanceof MetaBlock) {
            final int count = ((MetaBlock) meta).getCount();
            return count == 1 ? "1 equal line hidden (double-click to show)"
                              : count + " equal lines hidden (double-click to show)";
        }
        if (meta instanceof MetaNote) {
            return ((MetaNote) meta).getText();
        }
        return String.valueOf(meta);
    }
}
