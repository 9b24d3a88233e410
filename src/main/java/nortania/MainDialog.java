/*
 * Builds a resizable dialog with three rows, each a label, a path field and a Browse button, plus
 * Merge and Cancel buttons. Merge checks the left, right and merge fields in that order and stops
 * at the first one that is not an existing regular file. It then rejects any pair that names the
 * same file, closes the dialog, starts a three-way sync through the controller and runs the
 * optional onOpened callback. Each error shows a message, then focuses and selects the field at
 * fault.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.encoding.io.CharsetWriters;
import com.miratra.encoding.io.PathUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.nortania.MainController;

/**
 * "Merge Files…": the dialog to choose the left, the right and the merge file; OK checks them (each an existing
 * file, no file twice) and opens the merge.
 */
public final class MainDialog {
    /**
     * Passed to the same-file checks in merge.
     */
    private static final Logger log = LoggerFactory.getLogger("nortania.ui");

    @NotNull
    private final Shell shell;
    @NotNull
    private final MainController controller;
    @Nullable
    private final Runnable onOpened;
    @NotNull
    private final Text leftField;
    @NotNull
    private final Text rightField;
    @NotNull
    private final Text mergeField;

    private MainDialog(@Nullable Shell parent, @Nullable Runnable onOpened, @NotNull MainController controller) {
        this.controller = controller;
        this.onOpened = onOpened;
        // Without a usable parent the dialog becomes a top-level shell on the default display, so
        // it can still open.
        shell = parent != null && !parent.isDisposed() ? new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE)
                                                       : new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText("Merge Files");
        // Three columns match the three controls that field() adds per row: label, text and Browse
        // button.
        shell.setLayout(new GridLayout(3, false));
        // The order of these calls sets the order of the rows.
        leftField = field("&Left file:");
        rightField = field("&Right file:");
        mergeField = field("&Merge file:");

        final Composite buttons = new Composite(shell, SWT.NONE);
        // Spans all three columns and keeps the buttons at the bottom right.
        buttons.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, true, false, 3, 1));
        buttons.setLayout(new GridLayout(2, true));
        final Button ok = new Button(buttons, SWT.PUSH);
        ok.setText("Merge");
        ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ok.addListener(SWT.Selection, event -> merge());
        final Button cancel = new Button(buttons, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cancel.addListener(SWT.Selection, event -> shell.close());
        // Pressing Enter in a field runs merge.
        shell.setDefaultButton(ok);
        shell.pack();
        // Packing first gives the preferred size; the width is then raised to at least 600 pixels
        // and the height is kept.
        shell.setSize(Math.max(shell.getSize().x, 600), shell.getSize().y);
    }

    /** Opens the dialog from the File Manager ("Merge Files…"). */
    public static void run(@Nullable Runnable onOpened, @NotNull MainController controller, @NotNull PanelContext panel) {
        // Opens without a wait loop, so this returns at once.
        new MainDialog(panel.getShell(), onOpened, controller).shell.open();
    }

    /** Opens the dialog with the files given so far. */
    static void open(@Nullable Shell parent, @Nullable Path leftPath, @Nullable Path rightPath, @Nullable Path mergePath,
                     @NotNull MainController controller) {
        final MainDialog dialog = new MainDialog(parent, null, controller);
        // A null path leaves the field empty, and check() later rejects it.
        dialog.leftField.setText(leftPath != null ? leftPath.toString() : "");
        dialog.rightField.setText(rightPath != null ? rightPath.toString() : "");
        dialog.mergeField.setText(mergePath != null ? mergePath.toString() : "");
        dialog.shell.open();
    }

    @NotNull
    private Text field(@NotNull String label) {
        new Label(shell, SWT.NONE).setText(label);
        final Text text = new Text(shell, SWT.BORDER | SWT.SINGLE);
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = 400;
        text.setLayoutData(data);
        final Button browse = new Button(shell, SWT.PUSH);
        browse.setText("Browse\u2026");
        browse.addListener(SWT.Selection, event -> {
            final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
            // The file dialog title is the label without '&' and ':', e.g. "&Left file:" gives
            // "Left file".
            dialog.setText(label.replace("&", "").replace(":", ""));
            final String chosen = dialog.open();
            // Null means the file dialog was cancelled, so the field keeps its text.
            if (chosen != null) {
                text.setText(chosen);
            }
        });
        return text;
    }

    private void merge() {
        // Returning at the first bad field keeps the user to one error message at a time.
        final Path left = check(leftField, "left");
        if (left == null) {
            return;
        }
        final Path right = check(rightField, "right");
        if (right == null) {
            return;
        }
        final Path merge = check(mergeField, "merge");
        if (merge == null) {
            return;
        }
        if (CharsetWriters.isSameFile(left, right, log) || CharsetWriters.isSameFile(left, merge, log)
            || CharsetWriters.isSameFile(right, merge, log)) {
            // If left and right are the same file, the right field is focused; otherwise the merge
            // file clashes with one side, so the merge field is.
            error("The specified files are equal.\nPlease select different files.", CharsetWriters.isSameFile(left, right, log) ? rightField : mergeField);
            return;
        }
        // The dialog closes before the sync starts, and onOpened runs only after syncThreeWay
        // returns.
        shell.close();
        controller.syncThreeWay(left, PathOptions.defaults(), right, PathOptions.defaults(), merge, PathOptions.defaults());
        if (onOpened != null) {
            onOpened.run();
        }
    }

    @Nullable
    private Path check(@NotNull Text field, @NotNull String which) {
        // Blank text counts as no path and is not parsed; a null from parsing fails the check the
        // same way.
        final String text = field.getText().trim();
        final Path path = text.isEmpty() ? null : PathUtil.parse(text);
        // Fails for directories as well as for missing paths.
        if (path == null || !Files.isRegularFile(path)) {
            error("Please select an existing " + which + " file.", field);
            return null;
        }
        return path;
    }

    private void error(@NotNull String message, @NotNull Text field) {
        // The error dialog takes this shell's title and is parented to it; focusing and selecting
        // the field afterwards lets the user retype at once.
        MessageDialogs.showError(null, shell.getText(), message, null, false, new PanelContext(shell));
        field.setFocus();
        field.selectAll();
    }
}
