package nortania;

import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;

/**
 * The checks before a profile is run: it still is one of the store's profiles, and both its directories exist.
 */
final class ProfileChecks {

    private ProfileChecks() {
    }

    /**
     * Returns whether the profile can be run; if not, tells the user why. A profile that is no longer stored
     * makes the caller reload its list.
     */
    static boolean check(@NotNull Profile profile, @NotNull PanelContext context, @NotNull ProfileStore store,
                         @NotNull Runnable reload) {
        if (!store.getProfiles().contains(profile)) {
            showError("The profile \"" + profile.getProfileName() + "\" does not exist anymore.", context);
            reload.run();
            return false;
        }
        if (!Files.isDirectory(profile.getLeftPath())) {
            showError("The left directory " + profile.getLeftPath() + " does not exist.", context);
            return false;
        }
        if (!Files.isDirectory(profile.getRightPath())) {
            showError("The right directory " + profile.getRightPath() + " does not exist.", context);
            return false;
        }
        return true;
    }

    private static void showError(String message, PanelContext context) {
        MessageDialogs.showError(null, "Profile", message, null, false, context);
    }

}
