/*
 * Runs when the single-file move page is confirmed. It reads the target path entered in the page
 * at that moment and starts a MoveJob to that path from the path held in target, which MoveAction
 * fills with the source file. The job also gets the entry's size, the folder, the file operations
 * and the handler.
 */
package nortania;

import java.nio.file.Path;

class MoveConfirmTask extends Task {
   final TargetFilePage dialog;
   final Path target;
   final FileEntry2 entry;
   final LocalFileSystem localFolder;
   final CopyErrorHandler handler;
   final MoveAction action;

   MoveConfirmTask(MoveAction action, TargetFilePage dialog, Path target, FileEntry2 entry, LocalFileSystem localFolder, CopyErrorHandler handler) {
      this.action = action;
      this.dialog = dialog;
      this.target = target;
      this.entry = entry;
      this.localFolder = localFolder;
      this.handler = handler;
   }

   @Override
   protected void execute() {
      Path targetPath = this.dialog.getTargetPath();
      this.action.controller.runOperation("Move", new MoveJob(this.target, targetPath, this.entry.getSize(), this.localFolder, this.action.fileSystem, this.handler));
   }
}
