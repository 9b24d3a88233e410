package nortania;

import org.jetbrains.annotations.NotNull;

/** Why a file is taken for binary; the text goes into the "File is considered as binary: ..." line. */
public final class BinaryDetail {
    @NotNull
    private final String reason;

    public BinaryDetail(@NotNull String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return reason;
    }
}
