/*
 * Action that copies files through FileCopier under MainPage's progress runner, passing the
 * excluded set and a FileCopier2 built for the root; afterwards the listener and the page are
 * refreshed.
 */
package nortania;

import java.nio.file.Path;
import java.util.Set;

class SyncTask extends Action {
   final Set excluded;
   final Path root;
   final FileOperations listener;
   final MainPage owner;

   SyncTask(MainPage owner, String text, Set excluded, Path root, FileOperations listener) {
      super(text);
      this.owner = owner;
      this.excluded = excluded;
      this.root = root;
      this.listener = listener;
   }

   @Override
   protected void execute() {
      CopyErrorHandler errors = this.owner.createOperation(this.getName());
      MainPage page = this.owner;
      String name = this.getName();
      page.runOperation(name, (monitor, progress) -> {
         FileCopier.copyFiles(this.excluded, null, new FileCopier2(this.root, this.listener, monitor, progress, errors), progress, errors);
         // Returned once the copy finishes; when called it refreshes the listener first, then the
         // page.
         return result -> {
            this.listener.refresh();
            this.owner.refresh();
         };
      });
   }
}
