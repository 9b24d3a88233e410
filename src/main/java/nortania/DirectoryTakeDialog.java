/*
 * Confirmation dialog for a directory take that shows the source and target paths and the copy and
 * delete counts, and asks whether to keep subdirectories. At least one of the left and right takes
 * must exist. applyResult adds a Copy button, a Delete button when a right take exists, and
 * Cancel. Copy and Delete both end in onAction, which stores the checkbox state and closes the
 * dialog. Delete first moves the right take into leftSource, so createTask, called after the
 * dialog closes, builds the task from whichever take the user picked, using the stored keepSubdirs
 * value.
 */
package nortania;

import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DirectoryTakeDialog extends BugReportDialogBase {

    /**
     * May be null; the Delete button is only created when it is set, which ensures
     * DeleteFilesAction never copies null into leftSource.
     */
    final DirectoryTake rightSource;

    private final DirectoryNode selectedItem;
    private final SyncOptions syncOptions;
    private final TakeLabels actionFactory;

    private CheckBox directoryChooser;

    /**
     * Mutable because DeleteFilesAction overwrites it with rightSource; createTask reads it after
     * the dialog closes.
     */
    @Nullable
    DirectoryTake leftSource;
    /**
     * Copied from the checkbox in onAction and read later by createTask; it stays false if
     * onAction never ran.
     */
    private boolean keepSubdirs;

    public DirectoryTakeDialog(@Nullable final DirectoryTake leftSource,
                               @Nullable final DirectoryTake rightSource,
                               final DirectoryNode selectedItem,
                               final String kind,
                               final SyncOptions syncOptions,
                               final TakeLabels adapter,
                               final PanelContext context) {
        super(268437616, "fcDirectoryTake",
                kind, "Files will be copied from the source directory or deleted in the target directory.", context);
        actionFactory = adapter;

        // The path labels resolve their roots from whichever take is present, so both takes being
        // null is rejected here.
        Assertions.assertTrue((leftSource != null) || (rightSource != null));

        this.leftSource = leftSource;
        this.rightSource = rightSource;
        this.selectedItem = selectedItem;
        this.syncOptions = syncOptions;
        setTitle(kind);
    }

    @Override
    protected @NotNull Control createContents(final @NotNull Composite parent) {
        final Composite panel = ControlFactory.createThemedPanel(parent);

        // A missing side counts as 0, so a one-sided dialog still lays out the count rows for the
        // other side.
        final int leftFileCount = (leftSource != null) ? leftSource.getCopyCount() : 0;
        final int leftDirCount = (leftSource != null) ? leftSource.getDeleteCount() : 0;

        final int rightFileCount = (rightSource != null) ? rightSource.getCopyCount() : 0;
        final int rightDirCount = (rightSource != null) ? rightSource.getDeleteCount() : 0;

        LabeledText sourceLabel;
        // The source label appears only when either side has something to copy; a delete-only
        // dialog shows just the target.
        if (leftFileCount + rightFileCount > 0) {
            sourceLabel = LabeledText.create("Source Directory", panel);
            sourceLabel.setText(com.miratra.encoding.io.PathUtil.toDisplayString(getSourcePath(leftSource != null ? leftSource : rightSource, selectedItem)));
        } else {
            sourceLabel = null;
        }

        final LabeledText targetLabel = LabeledText.create("Target Directory", panel);
        targetLabel.setText(com.miratra.encoding.io.PathUtil.toDisplayString(getTargetPath(leftSource != null ? leftSource : rightSource, selectedItem)));

        directoryChooser = new CheckBox(SyncTexts.getOptionLabel(), panel);
        directoryChooser.setSelected(syncOptions.isKeepSubdirs());
        directoryChooser.addListener(modifyListener);

        // Three columns; the labels sit in column 0 and the checkbox spans all three.
        final LayoutBuilder layoutBuilder = LayoutBuilder.forComposite(panel);
        layoutBuilder.addColumn2();
        layoutBuilder.addColumnOfSecondaryWidth();
        layoutBuilder.addFillColumn();

        // The source row and the spacer below it exist only when the label was created, so the
        // target row moves up otherwise.
        if (sourceLabel != null) {
            layoutBuilder.addWidgetAt(sourceLabel, layoutBuilder.addRow(), 0);
            layoutBuilder.addRowOfDefaultHeight();
        }

        layoutBuilder.addWidgetAt(targetLabel, layoutBuilder.addRow(), 0);
        // Each row pairs the left count with the right count; with left copy 1200 and right copy 5
        // the row reads "1,200 (Recursively: 5)".
        addCountRow("Copy Files", leftFileCount, rightFileCount, layoutBuilder, panel);
        addCountRow("Delete Files", leftDirCount, rightDirCount, layoutBuilder, panel);

        layoutBuilder.addRowOfSecondaryHeight();
        layoutBuilder.placeControl(directoryChooser.getControl(), layoutBuilder.addRow(), 0, 1, 3,
                false, true, false, false);
        return panel;
    }

    @Override
    protected void applyResult(final @NotNull DialogButtonBuilder builder) {
        // CopyFilesAction disables itself without a left take; in that case the Delete button, if
        // present, becomes the default instead.
        Button defaultButton = builder.addAction(new CopyFilesAction(this, actionFactory.getButtonText(false)), ButtonType.AFFIRMATION);
        if (rightSource != null) {
            final Button rightButton = builder.addAction(new DeleteFilesAction(this, actionFactory.getButtonText(true)), ButtonType.AFFIRMATION);
            if (!defaultButton.isEnabled()) {
                defaultButton = rightButton;
            }
        }
        builder.addAction(new DialogAction(this, Messages.cancelLabel(), -1), ButtonType.CANCEL);
        setDefaultButton(defaultButton);
    }

    /**
     * The checkbox choice is saved into syncOptions before the null check, so the preference is
     * kept even if the dialog stays open.
     */
    protected void onAction() {
        keepSubdirs = directoryChooser.isSelected();
        syncOptions.setKeepSubdirs(keepSubdirs);
        if (leftSource == null) {
            return;
        }

        close(2);
    }

    /**
     * Must run only after onAction has closed the dialog; it asserts leftSource is present and
     * passes the keepSubdirs value captured there.
     */
    public TakeTask createTask(final SyncSpec sourceSpec, final @NotNull TaskContext taskContext) {
        return ((DirectoryTake) Assertions.assertNotNull(leftSource)).createTask(keepSubdirs, sourceSpec, taskContext);
    }

    private void addCountRow(final String name,
                             final int fileCount,
                             final int dirCount,
                             final LayoutBuilder layoutBuilder,
                             final Composite panel) {
        // A row whose counts are both zero is left out entirely, along with its spacer.
        if (fileCount == 0 && dirCount == 0) {
            return;
        }

        // US grouping gives a fixed format whatever the user's locale, e.g. 1234 becomes "1,234".
        final NumberFormat format = DecimalFormat.getIntegerInstance(Locale.US);
        final StringBuilder builder = new StringBuilder();
        builder.append(format.format(fileCount));
        // The bracketed part is added only when the second count is positive; "1,200" alone means
        // the second count was 0.
        if (dirCount > 0) {
            builder.append(" (Recursively: ");
            builder.append(format.format(dirCount));
            builder.append(")");
        }

        layoutBuilder.addRowOfDefaultHeight();
        layoutBuilder.addWidgetAt(LabeledText.create(name, builder.toString(), panel), layoutBuilder.addRow(), 0);
    }

    /**
     * Both path helpers ask the take's roots to map the selected node to the matching directory on
     * its side.
     */
    private static Path getSourcePath(final DirectoryTake source, final DirectoryNode location) {
        return source.getRoots().getSourcePath(location);
    }

    private static Path getTargetPath(final DirectoryTake source, final DirectoryNode location) {
        return source.getRoots().getTargetPath(location);
    }
}
