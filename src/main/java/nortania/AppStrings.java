package nortania;

/**
 * Names of the program's reports to the update server.
 */
public final class AppStrings {
    /** The status report sent with the periodic update check. */
    public static final String UPGRADE_STATUS = "upgrade-status";

    private AppStrings() {
    }
}
