package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.encoding.io.CancelledException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.nortania.MainController;
import com.miratra.sc.application.SplashWindow;

/**
 * Opens the 3-way merge of the left, the right and the merge file (the command line's three files, "Merge Files…").
 * When a file is not given, the dialog to choose the three files opens instead.
 */
public final class ThreeWayRunner {
    @NotNull
    private final MainController controller;

    private ThreeWayRunner(@NotNull MainController controller) {
        this.controller = controller;
    }

    @NotNull
    public static ThreeWayRunner forController(@NotNull MainController controller) {
        return new ThreeWayRunner(controller);
    }

    /**
     * Reads the three files and opens the merge window; a file that cannot be read is told in a message.
     *
     * @param mergePath the merge file: the changes of both sides are shown against it, and it is saved
     */
    public void sync(@Nullable Path leftPath, @NotNull PathOptions leftOptions, @Nullable Path rightPath,
                     @NotNull PathOptions rightOptions, @Nullable Path mergePath, @NotNull PathOptions mergeOptions) {
        final Display display = Display.getDefault();
        if (leftPath == null || rightPath == null || mergePath == null) {
            MainDialog.open(null, leftPath, rightPath, mergePath, controller);
            return;
        }
        final MergeDocument document;
        Path reading = leftPath;
        try {
            final MergeText left = MergeText.read(leftPath, leftOptions);
            reading = rightPath;
            final MergeText right = MergeText.read(rightPath, rightOptions);
            reading = mergePath;
            final MergeText merge = MergeText.read(mergePath, mergeOptions);
            document = new MergeDocument(left, right, merge, mergePath);
        }
        catch (IOException e) {
            final boolean exists = Files.exists(reading);
            MessageDialogs.showError(null, "Merge Files", "Failed to read " + reading + (exists ? "." : ": the file does not exist."),
                                     exists ? (e.getMessage() != null ? e.getMessage() : e.toString()) : null, false,
                                     AppContext2.getInstance().getPanelContext());
            endWithoutWindow(display);
            return;
        }
        catch (CancelledException e) {
            return;
        }
        final MergeWindow window = new MergeWindow(display, document, controller.getEnvironment(), leftPath.toString(), rightPath.toString(),
                                                   controller.getWorkspace().getCompareEngine().getComparison().getModel().getTextSettings().getTabWidth());
        window.open();
    }

    /** A merge asked for at the start, which has no window: the program ends, as File > Exit ends it. */
    private void endWithoutWindow(@NotNull Display display) {
        for (Shell shell : display.getShells()) {
            if (shell.isVisible() && shell.getData(SplashWindow.SPLASH) == null) {
                return;
            }
        }
        controller.getMainWindow().exit();
    }
}
