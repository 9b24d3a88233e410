package nortania;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Set;

class MoveVisitor extends TreeVisitor {
   private final Set skippedParents = new HashSet<>();
   final FilePath base;
   final CopyVisitor listener;
   final CopyErrorHandler conflictHandler;
   final FileDeleter transfer;

   MoveVisitor(FilePath base, CopyVisitor listener, CopyErrorHandler conflictHandler, FileDeleter transfer) {
      this.base = base;
      this.listener = listener;
      this.conflictHandler = conflictHandler;
      this.transfer = transfer;
   }

   @Override
   public boolean accept(Path path, FilePath filePath, BasicFileAttributes attrs) {
      if (this.base != null) {
         filePath = filePath.resolve(this.base);
         if (filePath == null) {
            return false;
         }

         if (filePath == FilePath.CURRENT) {
            return true;
         }
      }

      return this.listener.shouldVisitEntry(filePath, attrs);
   }

   @Override
   public boolean visit(Path path, FilePath filePath, BasicFileAttributes attrs) {
      if (this.base != null) {
         filePath = filePath.resolve(this.base);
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

         while(parent != null) {
            this.skippedParents.add(parent);
            parent = parent.getParent();
         }

         return true;
      } else {
         return this.transfer.tryDelete(path, false, true, this.conflictHandler);
      }
   }

   @Override
   public boolean shouldDescend(Path path) {
      return this.skippedParents.contains(path) ? true : this.transfer.tryDelete(path, true, true, this.conflictHandler);
   }
}
