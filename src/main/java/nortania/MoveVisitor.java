/*
 * Tree walk used by moveByCopying: each entry is copied and its source is then deleted, unless the
 * copy was skipped. Skipping an entry marks every ancestor directory, so enterDirectory keeps
 * those directories instead of deleting them. This only protects a directory whose contents were
 * visited before its enterDirectory call. When base is set, paths are first made relative to it.
 */
package nortania;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Set;

class MoveVisitor extends TreeVisitor {
   /**
    * Ancestors of skipped entries; the set only grows.
    */
   private final Set skippedParents = new HashSet<>();
   final RemotePath base;
   final CopyVisitor listener;
   final CopyErrorHandler conflictHandler;
   final FileDeleter transfer;

   MoveVisitor(RemotePath base, CopyVisitor listener, CopyErrorHandler conflictHandler, FileDeleter transfer) {
      this.base = base;
      this.listener = listener;
      this.conflictHandler = conflictHandler;
      this.transfer = transfer;
   }

   @Override
   public boolean visitFile(Path path, RemotePath filePath, BasicFileAttributes attrs) {
      if (this.base != null) {
         filePath = filePath.relativize(this.base);
         // A path outside base is not visited, and base itself is visited without asking the
         // listener.
         if (filePath == null) {
            return false;
         }

         if (filePath == RemotePath.ROOT) {
            return true;
         }
      }

      return this.listener.shouldVisitEntry(filePath, attrs);
   }

   @Override
   public boolean copyDirectory(Path path, RemotePath filePath, BasicFileAttributes attrs) {
      if (this.base != null) {
         filePath = filePath.relativize(this.base);
         if (filePath == null) {
            return false;
         }
      }

      UserChoice choice = FileCopier.copyEntry(path, filePath, attrs, this.listener, this.conflictHandler);
      if (choice == UserChoice.ABORT) {
         return false;
      } else if (choice == UserChoice.SKIP) {
         // parents of a skipped entry must not be deleted
         Path parent = path.getParent();

         // Example: skipping /a/d/x.txt adds /a/d, /a and /, so none of them is deleted later.
         while(parent != null) {
            this.skippedParents.add(parent);
            parent = parent.getParent();
         }

         return true;
      } else {
         // A copied entry's source is deleted at once, and the result of that delete becomes the
         // visitor's answer.
         return this.transfer.tryDelete(path, false, true, this.conflictHandler);
      }
   }

   @Override
   public boolean enterDirectory(Path path) {
      // A directory that holds nothing skipped is deleted as a directory when reached.
      return this.skippedParents.contains(path) ? true : this.transfer.tryDelete(path, true, true, this.conflictHandler);
   }
}
