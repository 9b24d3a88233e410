package nortania;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The licence state of the program at one moment: licensed, in the evaluation (until a day), expired evaluation,
 * non-commercial use, or not yet set up. The program runs only in a state that does not need the setup.
 */
public final class SyncState {

    public enum Kind {
        /** The setup has not been completed yet. */
        NOT_SET_UP,
        /** Commercial use chosen, but no (valid) licence file. */
        UNREGISTERED,
        /** The evaluation runs until {@link #getExpirationDate()}. */
        EVALUATION,
        /** The evaluation period is over. */
        EVALUATION_EXPIRED,
        /** A demo licence whose day has passed. */
        LICENSE_EXPIRED,
        NON_COMMERCIAL,
        LICENSED
    }

    private final Kind kind;
    @Nullable
    private final Date expirationDate;

    public SyncState(@NotNull Kind kind, @Nullable Date expirationDate) {
        this.kind = kind;
        this.expirationDate = expirationDate;
    }

    @NotNull
    public Kind getKind() {
        return kind;
    }

    /**
     * Returns the day the evaluation or demo licence ends, or null.
     */
    @Nullable
    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * Whether the user must choose a licence type (or give a licence) before the program can be used.
     */
    public boolean needsSetup() {
        return kind == Kind.NOT_SET_UP || kind == Kind.UNREGISTERED || kind == Kind.EVALUATION_EXPIRED
               || kind == Kind.LICENSE_EXPIRED;
    }

    /**
     * Whether this is the first setup rather than an ended evaluation or licence.
     */
    public boolean isFirstSetup() {
        return kind == Kind.NOT_SET_UP;
    }
}
