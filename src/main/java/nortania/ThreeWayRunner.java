package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.encoding.io.CancelledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.nortania.MainController;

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
            final String reason = e.getMessage() != null ? e.getMessage() : e.toString();
            showError(display, "Failed to read " + reading + (Files.exists(reading) ? ":\n" + reason : ": the file does not exist."));
            return;
        }
        catch (CancelledException e) {
            return;
        }
        final MergeWindow window = new MergeWindow(display, document, leftPath.toString(), rightPath.toString());
        window.open();
    }

    private static void showError(@NotNull Display display, @NotNull String message) {
        final Shell active = display.getActiveShell();
        final Shell parent = active != null ? active : new Shell(display);
        final MessageBox box = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
        box.setText("Merge Files");
        box.setMessage(message);
        box.open();
        if (parent != active) {
            parent.dispose();
        }
    }
}
