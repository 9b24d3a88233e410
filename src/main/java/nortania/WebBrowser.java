package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Opens addresses in the system's web browser (or mail program), telling the user when that is not possible.
 */
public final class WebBrowser {

    private WebBrowser() {
    }

    /**
     * Opens the address; if no program takes it, a message with the address tells the user to open it.
     *
     * @param title the title of that message
     */
    public static void open(@NotNull String url, @NotNull String title, @NotNull PanelContext context) {
        if (!BrowserLauncher.openUrl(url)) {
            MessageDialogs.showError(null, title, "The address could not be opened.",
                                     "Please open " + url + " yourself.", false, context);
        }
    }
}
