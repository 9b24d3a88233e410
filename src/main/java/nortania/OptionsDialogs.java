package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the licence agreement: the vendor's page of it, opened in the web browser off the UI thread.
 */
public final class OptionsDialogs {
    private static final String LICENSE_AGREEMENT_URL = "https://www.vendor.example/nortania/license";

    private OptionsDialogs() {
    }

    /**
     * Opens the licence agreement; a browser that cannot be started is told in a message.
     */
    public static void run(@NotNull ProcessSettings executor, @NotNull PanelContext context) {
        executor.execute(() -> {
            if (!BrowserLauncher.openUrl(LICENSE_AGREEMENT_URL)) {
                AppContext2.runLater(() -> MessageDialogs.showError(
                        null, "License Agreement", "The license agreement could not be opened.",
                        "Please open " + LICENSE_AGREEMENT_URL + " yourself.", false, context));
            }
        });
    }
}
