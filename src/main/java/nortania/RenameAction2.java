/*
 * Task that carries out a rename chosen in the dialog: it reads the new name, runs the rename as
 * an operation titled "Rename" and then refreshes the browser through the returned callback.
 */
package nortania;

class RenameAction2 extends Task {
    final PathParameterEditor dialog;
    final Browser selection;
    final SftpFolder fileRenamer;
    final FileEntry2 file;
    final RenameAction context;

    RenameAction2(RenameAction context, PathParameterEditor dialog, Browser selection, SftpFolder fileRenamer, FileEntry2 file) {
        this.context = context;
        this.dialog = dialog;
        this.selection = selection;
        this.fileRenamer = fileRenamer;
        this.file = file;
    }

    @Override
    protected void execute() {
        // Read once before the operation starts, so the rename uses this value and not later edits
        // to the dialog.
        String newName = this.dialog.getValue();
        CopyErrorHandler errorHandler = this.context.options.createOperation("Rename");
        this.context.options.runOperationIn("Rename", this.selection, (Operation) (monitor, cancellation) -> {
            this.fileRenamer.rename(this.file, newName, errorHandler);
            return result -> this.selection.refresh();
        });
    }
}
