package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A note shown as a line of its own between the text lines of a compare pane (not part of the file).
 */
public final class MetaNote {
    @NotNull
    private final String text;

    public MetaNote(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
