package nortania;

/**
 * Tells the user that the command server could not be started, so that the program cannot go on.
 */
public final class CommandServerFailure {

    private CommandServerFailure() {
    }

    public static void report() {
        MessageDialogs.showError(
                null,
                BuildInfo.getProductName(),
                "Failed to start " + BuildInfo.getProductName() + ".",
                "It could not open its command server on this computer's loopback network interface; see the log file"
                + (LogSettings.getLogFile() != null ? " " + LogSettings.getLogFile() : "") + ".",
                true,
                AppContext2.getInstance().getPanelContext());
        AppContext2.shutdown();
        System.exit(-1);
    }
}
