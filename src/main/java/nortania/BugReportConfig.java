package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the bug-report configuration: of the dialog that asks for the crash-footprint opt-in, and of the
 * setup wizard's page with the same option.
 */
public final class BugReportConfig {

    private BugReportConfig() {
    }

    /**
     * Returns the heading of the dialog.
     */
    @NotNull
    public static String getTitle() {
        return "Crash Footprints";
    }

    /**
     * Returns the text below the option's explanation in the dialog.
     */
    @NotNull
    public static String getDetail() {
        return "Crash footprints help to find and fix internal errors more quickly.";
    }

    /**
     * Returns the text at the bottom of the dialog.
     */
    @NotNull
    public static String getFooter() {
        return "You can change this choice later.";
    }

    /**
     * Returns the title of the setup wizard's page.
     */
    @NotNull
    public static String getPageTitle() {
        return "Bug Reporting";
    }

    /**
     * Returns the text below the option's explanation on the setup wizard's page.
     */
    @NotNull
    public static String getOptionText() {
        return getDetail();
    }

    /**
     * Returns the description of the setup wizard's page.
     */
    @NotNull
    public static String getPageDescription() {
        return "Select whether crash footprints are sent to the vendor after an internal error.";
    }
}
