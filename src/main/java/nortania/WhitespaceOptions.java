package nortania;

import org.jetbrains.annotations.NotNull;

/** The current whitespace mode of the compare options. */
public final class WhitespaceOptions {
    @NotNull
    private WhitespaceIgnoreType type = WhitespaceIgnoreType.IGNORE_NONE;

    @NotNull
    public WhitespaceIgnoreType get() {
        return type;
    }

    public void set(@NotNull WhitespaceIgnoreType type) {
        this.type = type;
    }
}
