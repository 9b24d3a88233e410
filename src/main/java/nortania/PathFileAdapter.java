/*
 * FileSource2 view of a PathFile. Its base path is the parent of the file's path and its name is
 * the file's path string. scanPaths passes every argument to the file's moveTo and returns its
 * result.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PathFileAdapter implements FileSource2 {
   final PathFile file;

   PathFileAdapter(PathFile file) {
      this.file = file;
   }

   @Nullable
   @Override
   public Path getBasePath() {
      // Path.getParent gives null for a path with no parent, which the @Nullable return allows.
      return this.file.path.getParent();
   }

   @NotNull
   @Override
   public String getName() {
      String name = this.file.getPathString();
      if (name == null) {
         throwNotNullViolation(0);
      }

      return name;
   }

   @Override
   public boolean scanPaths(
      Set entries, Path baseDir, FileOperations fs, ProgressMonitor progress, Cancellation cancellation, CopyErrorHandler conflictHandler
   ) throws IOException {
      return this.file.moveTo(entries, baseDir, fs, progress, cancellation, conflictHandler);
   }

   /**
    * Always throws IllegalStateException, raised when getName would return null.
    */
   private static void throwNotNullViolation(int index) {
      String message = String.format("@NotNull method must not return null");
      throw new IllegalStateException(message);
   }
}
