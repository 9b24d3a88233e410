package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The texts of the message that the program needs a restart after an update.
 */
public final class RestartDialogText {

    private RestartDialogText() {
    }

    @NotNull
    public static String getTitle() {
        return BuildInfo.getProductName();
    }

    @NotNull
    public static String getMessage() {
        return BuildInfo.getProductName() + " has been updated and needs to be restarted.";
    }

    @NotNull
    public static String getDetails() {
        return "Please start " + BuildInfo.getProductName() + " again to use the new version.";
    }
}
