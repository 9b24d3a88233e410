package nortania;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.nortania.MainController;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Compare Directories…" of the File Manager: checks the two directories and opens their directory compare.
 */
public final class SyncActions {

    private static final Logger log = LoggerFactory.getLogger("nortania.ui");

    private SyncActions() {
    }

    /**
     * Runs the profile if one is given; else checks that both paths are different, existing directories and
     * compares them, or tells the user what is wrong.
     */
    public static void run(@Nullable Profile profile, @Nullable Path leftPath, @Nullable Path rightPath,
                           @NotNull MainController controller, @NotNull PanelContext context) {
        if (profile != null) {
            controller.runAction(profile);
            return;
        }
        if (leftPath == null || !Files.isDirectory(leftPath)) {
            showError("Please select an existing left directory.", context);
            return;
        }
        if (rightPath == null || !Files.isDirectory(rightPath)) {
            showError("Please select an existing right directory.", context);
            return;
        }
        if (com.miratra.encoding.io.CharsetWriters.isSameFile(leftPath, rightPath, log)) {
            showError("The specified directories are equal. Please select different directories.", context);
            return;
        }
        controller.syncPaths(leftPath, rightPath);
    }

    private static void showError(String message, PanelContext context) {
        MessageDialogs.showWarning(null, "Compare Directories", message, null, false, context);
    }
}
