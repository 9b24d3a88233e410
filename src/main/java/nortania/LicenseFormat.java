package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The wording of the licence purchase links.
 */
public final class LicenseFormat {

    private LicenseFormat() {
    }

    /**
     * Returns the label of the purchase link: for an update licence (extending support and free updates of a
     * licence) or for a new licence.
     */
    @NotNull
    public static String describe(boolean updateLicense) {
        return updateLicense ? "Purchase Update License" : "Purchase License";
    }
}
