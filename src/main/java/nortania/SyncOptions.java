package nortania;

import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The start's view of the licence: it combines the licence file ({@link SettingsFiles}) with the user's setup
 * choices ({@link ModeSettings}) into the {@link SyncState} that decides whether the setup or the licence panel
 * must open before the program can be used.
 */
public final class SyncOptions extends SettingsFiles {

    private final AppInfo appInfo;
    @Nullable
    private ModeSettings modeSettings;
    private boolean keepSubdirs;

    public SyncOptions(@NotNull Path baseDirectory, @NotNull AppInfo appInfo) {
        super(baseDirectory);
        this.appInfo = appInfo;
    }

    @NotNull
    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Determines the licence state from the licence and the setup choices.
     *
     * @param checkExpiry whether an evaluation or demo licence whose day has passed counts as ended.
     */
    @NotNull
    public SyncState getState(@NotNull ModeSettings mode, boolean checkExpiry) {
        this.modeSettings = mode;
        final Date now = new Date();
        final SettingsLocation license = getLicense();
        if (license.isCommercial()) {
            return new SyncState(SyncState.Kind.LICENSED, null);
        }
        if (license.isDemo() || license.isPersonalizedDemo()) {
            final Date end = license.getExpirationDate();
            final boolean expired = checkExpiry && end != null && now.after(end);
            return new SyncState(expired ? SyncState.Kind.LICENSE_EXPIRED : SyncState.Kind.LICENSED, end);
        }
        if (mode.isWizardMode()) {
            return new SyncState(SyncState.Kind.NOT_SET_UP, null);
        }
        final ModeSettings.LicenseType type = mode.getLicenseType();
        if (type == null) {
            return new SyncState(SyncState.Kind.NOT_SET_UP, null);
        }
        switch (type) {
            case NON_COMMERCIAL:
                return new SyncState(SyncState.Kind.NON_COMMERCIAL, null);
            case EVALUATION:
                final Date end = mode.getEvaluationEnd();
                final boolean expired = end == null || (checkExpiry && now.after(end));
                return new SyncState(expired ? SyncState.Kind.EVALUATION_EXPIRED : SyncState.Kind.EVALUATION, end);
            default:
                return new SyncState(SyncState.Kind.UNREGISTERED, null);
        }
    }

    @NotNull
    @Override
    public SyncState getState() {
        return modeSettings != null ? getState(modeSettings, true) : new SyncState(SyncState.Kind.NOT_SET_UP, null);
    }

    /**
     * Returns the setup choices the licence state was last determined with, or null before.
     */
    @Nullable
    public ModeSettings getModeSettings() {
        return modeSettings;
    }

    @NotNull
    public SettingsLocation getLicense() {
        return getLocation();
    }

    @NotNull
    public SettingsLocation getSettingsLocation() {
        return getLocation();
    }

    /**
     * Appends what an unlicensed program runs as: " (evaluation until <day>)", " (evaluation expired)" or
     * " (non-commercial use)".
     */
    public static void appendLicenseDetails(@NotNull SettingsLocation license, @Nullable ModeSettings mode,
                                            @NotNull StringBuilder sb) {
        if (license.isLicensed() || mode == null || mode.getLicenseType() == null) {
            return;
        }
        switch (mode.getLicenseType()) {
            case NON_COMMERCIAL:
                sb.append(" (non-commercial use)");
                break;
            case EVALUATION:
                final Date end = mode.getEvaluationEnd();
                if (end == null || new Date().after(end)) {
                    sb.append(" (evaluation expired)");
                } else {
                    sb.append(" (evaluation until ").append(DateFormat.getDateInstance().format(end)).append(')');
                }
                break;
            default:
                sb.append(" (commercial use, no licence)");
        }
    }

    /**
     * Whether the licence's support and free-update period ended before the day, so that a version of that day
     * is not covered.
     */
    public static boolean isDue(@NotNull SettingsLocation license, @NotNull Date date) {
        final Date supportEnd = license.getSupportEndDate();
        return license.isCommercial() && supportEnd != null && supportEnd.before(date);
    }

    /**
     * Whether the directory take dialog keeps the subdirectories; remembered while the program runs.
     */
    public boolean isKeepSubdirs() {
        return keepSubdirs;
    }

    public void setKeepSubdirs(boolean keepSubdirs) {
        this.keepSubdirs = keepSubdirs;
    }
}
