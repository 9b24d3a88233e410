package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the text of one table cell.
 */
public final class CellWriter {
    private final StringBuilder text = new StringBuilder();

    public void append(@NotNull String part) {
        text.append(part);
    }

    @NotNull
    public String getText() {
        return text.toString();
    }
}
