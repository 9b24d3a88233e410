/*
 * Toggle action that offers to link the current comparison entry. It applies only when there is a
 * current difference and an opposite side. When run, it resolves the entry on both sides and opens
 * a LinkDialog that proposes the opposite side's path as the link location. The dialog gets a
 * CreateLinkTask whose link points at this side's file.
 */
package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class LinkAction extends ToggleAction {
   static final Logger log = LoggerFactory.getLogger("link");

   final MainPage controller;
   final FileOperations fileSystem;

   public LinkAction(FolderComparison comparison, MainPage controller, ViewContext context) {
      super(comparison);
      this.controller = controller;
      fileSystem = context.getFileOperations();
      init();
   }

   @Override
   protected boolean isApplicable(@NotNull FolderComparison comparison) {
      if (comparison == null) {
         throwNullArgument(0);
      }

      return super.isApplicable(comparison) && comparison.getCurrentDiff() != null && comparison.getOtherFile() != null;
   }

   @Override
   protected void execute(@NotNull FolderComparison comparison, @NotNull LocalFileSystem localFiles) {
      if (comparison == null) {
         throwNullArgument(1);
      }

      if (localFiles == null) {
         throwNullArgument(2);
      }

      // Does nothing if the opposite side or the current entry has gone since the applicability
      // check.
      LocalFileSystem rightFiles = comparison.getOtherFile();
      if (rightFiles == null) {
         return;
      }

      FileEntry2 entry = comparison.getCurrentDiff();
      if (entry == null) {
         return;
      }

      Path source = localFiles.resolveEntry(entry);
      Path target = rightFiles.resolveEntry(entry);
      // Hard links are offered only for plain files, never for directories or symlinks.
      LinkDialog dialog = new LinkDialog(source, target, !entry.isDirectory() && !entry.isSymlink(), controller.getPanelContext());
      dialog.open(new CreateLinkTask(this, dialog, source));
   }

   @Override
   protected boolean isApplicable(@NotNull Object o) {
      return isApplicable((FolderComparison)o);
   }

   /**
    * Maps the internal index to the parameter position shown in the message: index 2 reports
    * argument 1, and every other index reports argument 0.
    */
   private static void throwNullArgument(int index) {
      Object[] args = new Object[1];
      switch(index) {
         case 2:
            args[0] = "1";
            break;
         default:
            args[0] = "0";
      }

      String message = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(message);
   }
}
