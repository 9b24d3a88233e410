/*
 * Runs when the directory move page is confirmed. It takes the chosen directory, resolves the
 * selected entries to local paths, and runs moveFiles as a background operation that reports
 * through a FileCopier2.
 */
package nortania;

import java.nio.file.Path;
import java.util.Set;

class MoveTaskRunner extends Task {
   final TargetDirPage dialog;
   final LocalFileSystem folder;
   final Set items;
   final CopyErrorHandler handler;
   final Browser refresher;
   final MoveAction action;

   MoveTaskRunner(MoveAction action, TargetDirPage dialog, LocalFileSystem folder, Set items, CopyErrorHandler handler, Browser refresher) {
      this.action = action;
      this.dialog = dialog;
      this.folder = folder;
      this.items = items;
      this.handler = handler;
      this.refresher = refresher;
   }

   @Override
   protected void execute() {
      // Both values are computed in the confirming call, before the operation starts.
      final Path targetDir = this.dialog.getTargetDir();
      final Set paths = this.folder.resolveEntries(this.items);
      this.action.controller.runOperation("Move", (monitor, cancellation) -> {
         FileCopier2 copier = new FileCopier2(targetDir, this.action.fileSystem, monitor, cancellation, this.handler);
         // fixedDir comes from TransferAction.newEntryForMissingTarget, given these paths and the
         // target directory.
         boolean moved = MoveAction.moveFiles(paths, TransferAction.newEntryForMissingTarget(paths, targetDir), targetDir, copier, this.action.fileSystem, cancellation, this.handler);
         // The returned callback refreshes the source browser only when the move succeeded, but
         // always refreshes the file system.
         return result -> {
            if (moved) {
               this.refresher.refresh();
            }

            this.action.fileSystem.refresh();
         };
      });
   }
}
