package nortania;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's choices of the setup, kept in the preferences: whether the setup wizard was completed, the licence
 * type chosen (evaluation, non-commercial, commercial), when the evaluation began, and the anonymous user id the
 * update check sends.
 */
public final class ModeSettings {

    /**
     * The licence types the setup offers.
     */
    public enum LicenseType {
        /** Commercial use, free for the evaluation period. */
        EVALUATION,
        /** Commercial use with a licence file. */
        REGISTERED,
        /** Non-commercial use: all features, no support. */
        NON_COMMERCIAL
    }

    /** The days of the evaluation. */
    public static final int EVALUATION_DAYS = 30;

    private static final String SETUP_DONE = "setupDone";
    private static final String LICENSE_TYPE = "licenseType";
    private static final String EVALUATION_START = "evaluationStart";
    private static final String USER_ID = "userId";

    private final ConfigSection section;

    public ModeSettings(@NotNull ConfigSection section) {
        this.section = section;
    }

    /**
     * Whether the setup has never been completed, so that the setup wizard (rather than the licence panel alone)
     * opens.
     */
    public boolean isWizardMode() {
        return !section.getBoolean(SETUP_DONE, false);
    }

    public void setSetupDone() {
        section.putBoolean(SETUP_DONE, true);
    }

    @Nullable
    public LicenseType getLicenseType() {
        final String value = section.getString(LICENSE_TYPE, null);
        if (value == null) {
            return null;
        }
        try {
            return LicenseType.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Stores the licence type; choosing the evaluation starts it the first time only, so that choosing it again
     * does not lengthen it.
     */
    public void setLicenseType(@NotNull LicenseType type) {
        section.putString(LICENSE_TYPE, type.name());
        if (type == LicenseType.EVALUATION && getEvaluationStart() == null) {
            section.putString(EVALUATION_START, Long.toString(System.currentTimeMillis()));
        }
    }

    /**
     * Returns when the evaluation began, or null if it never did.
     */
    @Nullable
    public Date getEvaluationStart() {
        final String value = section.getString(EVALUATION_START, null);
        if (value == null) {
            return null;
        }
        try {
            return new Date(Long.parseLong(value));
        } catch (NumberFormatException e) {
            // a changed value does not restart the evaluation: it counts as ended
            return new Date(0);
        }
    }

    /**
     * Returns the day the evaluation ends, or null if it never began.
     */
    @Nullable
    public Date getEvaluationEnd() {
        final Date start = getEvaluationStart();
        return start != null ? new Date(start.getTime() + TimeUnit.DAYS.toMillis(EVALUATION_DAYS)) : null;
    }

    @Nullable
    public String getUserId() {
        return section.getString(USER_ID, null);
    }

    public void setUserId(@NotNull String userId) {
        section.putString(USER_ID, userId);
    }

    /**
     * Returns the licence type as the update check names it: the licence file's kind, else the user's choice.
     */
    @NotNull
    public static String typeOf(@Nullable ModeSettings mode, @Nullable SettingsLocation location) {
        if (location != null && location.isLicensed()) {
            return location.getKind().name().toLowerCase(Locale.ROOT).replace("_", "");
        }
        final LicenseType type = mode != null ? mode.getLicenseType() : null;
        return type != null ? type.name().toLowerCase(Locale.ROOT).replace("_", "") : "unknown";
    }
}
