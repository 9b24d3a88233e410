package nortania;

import java.nio.file.Path;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The licence the program runs under, as the licence file gives it: its kind (demo, personalized demo,
 * commercial), id, users and dates, and where the file is. Without a licence file (or with one that cannot be
 * verified) the program is unlicensed; then the user's choice of the setup (evaluation, non-commercial) held by
 * {@link ModeSettings} decides.
 */
public final class SettingsLocation {

    /**
     * The kinds of licence a licence file can give.
     */
    public enum Kind {
        NONE, DEMO, PERSONALIZED_DEMO, COMMERCIAL
    }

    private final Kind kind;
    private final String id;
    private final int userCount;
    @Nullable
    private final Date expirationDate;
    @Nullable
    private final Date supportEndDate;
    private final Path root;
    private final boolean portable;
    private final boolean readOnly;
    private final boolean silent;

    private SettingsLocation(@NotNull Kind kind, @NotNull String id, int userCount, @Nullable Date expirationDate,
                             @Nullable Date supportEndDate, @NotNull Path root, boolean portable, boolean readOnly,
                             boolean silent) {
        this.kind = kind;
        this.id = id;
        this.userCount = userCount;
        this.expirationDate = expirationDate;
        this.supportEndDate = supportEndDate;
        this.root = root;
        this.portable = portable;
        this.readOnly = readOnly;
        this.silent = silent;
    }

    /**
     * Returns the record of a program without a licence file, whose licence would be kept in the directory.
     */
    @NotNull
    public static SettingsLocation unlicensed(@NotNull Path root) {
        return new SettingsLocation(Kind.NONE, "", 0, null, null, root, false, false, false);
    }

    @NotNull
    public Kind getKind() {
        return kind;
    }

    public boolean isLicensed() {
        return kind != Kind.NONE;
    }

    public boolean isDemo() {
        return kind == Kind.DEMO;
    }

    public boolean isPersonalizedDemo() {
        return kind == Kind.PERSONALIZED_DEMO;
    }

    public boolean isCommercial() {
        return kind == Kind.COMMERCIAL;
    }

    /**
     * Returns the day a demo licence ends, or null.
     */
    @Nullable
    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * Returns the day the support and free-update period of a commercial licence ends, or null.
     */
    @Nullable
    public Date getSupportEndDate() {
        return supportEndDate;
    }

    public int getUserCount() {
        return userCount;
    }

    /**
     * Returns the licence id; empty without licence.
     */
    @NotNull
    public String getId() {
        return id;
    }

    /**
     * Returns the directory of the licence file.
     */
    @NotNull
    public Path getRoot() {
        return root;
    }

    /**
     * Whether the licence file lies beside the program (a portable installation) rather than in the settings.
     */
    public boolean isPortable() {
        return portable;
    }

    /**
     * Whether the program may not write beside the licence file.
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Whether the licence asks for no update notifications (an administrated installation).
     */
    public boolean isSilent() {
        return silent;
    }
}
