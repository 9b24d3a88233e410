/*
 * Runs once the link dialog is confirmed. It reads the chosen link path and link kind from the
 * dialog, then queues background work on the controller. That work removes whatever is at the path
 * and creates a hard or symbolic link there pointing at the target field.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;

class CreateLinkTask extends Task {
   final LinkDialog dialog;
   final Path target;
   final LinkAction action;

   CreateLinkTask(LinkAction action, LinkDialog dialog, Path target) {
      this.action = action;
      this.dialog = dialog;
      this.target = target;
   }

   @Override
   protected void execute() {
      // Both values are read into locals before the work is queued, so the queued work never reads
      // the dialog.
      final Path path = this.dialog.getTarget();
      final boolean hardLink = this.dialog.isHardLink();
      final CopyErrorHandler conflictHandler = this.action.controller.createOperation("Link");
      this.action.controller.queueTask(() -> {
         try {
            // Whatever already exists at the link path is discarded before the link is made, so
            // confirming replaces an existing file.
            this.action.fileSystem.discard(path);
            if (hardLink) {
               this.action.fileSystem.createHardLink(path, this.target);
            } else {
               this.action.fileSystem.createLink(path, this.target);
            }
         } catch (IOException e) {
            LinkAction.log.error("Failed to create symlink " + path + " -> " + this.target, e);
            // On failure the error goes to the operation's handler and the view is not refreshed.
            conflictHandler.onRenameError(this.target, path, e);
            return;
         }

         AppContext2.runOn(this.action.controller::refresh, this.action.controller);
      });
   }
}
