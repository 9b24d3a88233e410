package nortania;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saves one checksum of each selected row of the checksum table to a checksum file the user picks, in the form
 * md5sum/sha1sum/sha256sum read: a line {@code <checksum> *<file name>} per file.
 */
abstract class ChecksumSaveAction extends Action {
    @NotNull
    private final String typeName;
    @Nullable
    private final Path basePath;
    @NotNull
    private final FileOperations fileFactory;
    @NotNull
    private final TableSelection selection;
    @NotNull
    private final PanelContext context;

    /**
     * @param typeName the extension of the checksum file ("md5", "sha1", "sha256").
     * @param basePath the directory of the files, where the file dialog starts, or null.
     */
    ChecksumSaveAction(@NotNull String label, @NotNull String typeName, @Nullable Path basePath,
                       @NotNull FileOperations fileFactory, @NotNull TableSelection selection,
                       @NotNull PanelContext context) {
        super(label);
        this.typeName = typeName;
        this.basePath = basePath;
        this.fileFactory = fileFactory;
        this.selection = selection;
        this.context = context;
    }

    /**
     * The checksum this action saves.
     */
    protected abstract String getTextToSave(ChecksumRecord checksum);

    @Override
    protected boolean canExecute() {
        return super.canExecute() && !selection.isEmpty();
    }

    @Override
    protected void execute() {
        final List<Object> records = selection.getElements();
        final Path target = askTarget(records);
        if (target == null) {
            return;
        }

        final StringBuilder text = new StringBuilder();
        for (Object element : records) {
            final ChecksumRecord record = (ChecksumRecord) element;
            text.append(getTextToSave(record)).append(" *").append(record.name).append('\n');
        }
        final byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);

        try (OutputStream stream = fileFactory.createOutput(target, bytes.length)) {
            stream.write(bytes);
        } catch (IOException e) {
            MessageDialogs.showError(null, getName(), "Failed to write '" + target + "'.",
                "Details: " + e.getMessage(), false, context);
            return;
        }
        final Path parent = target.getParent();
        if (parent != null) {
            fileFactory.refresh(parent);
        }
    }

    /**
     * Lets the user pick the checksum file; for one file it is named after it.
     */
    @Nullable
    private Path askTarget(@NotNull List<Object> records) {
        final String fileName = records.size() == 1
            ? ((ChecksumRecord) records.get(0)).name + "." + typeName
            : "checksums." + typeName;

        final Shell shell = context.getShell();
        final FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setText(getName());
        dialog.setOverwrite(true);
        dialog.setFileName(fileName);
        dialog.setFilterExtensions(new String[] {"*." + typeName, "*"});
        if (basePath != null) {
            dialog.setFilterPath(basePath.toString());
        }
        final String chosen = dialog.open();
        return chosen != null ? Paths.get(chosen) : null;
    }
}
