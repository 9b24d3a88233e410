/*
 * Base for archive items that live at a local path. An item is named by a parent directory path
 * plus a file name, and its root, display path and entry paths are built from those two parts.
 * Subclasses supply moveTo, which is reached through the copy target that createCopyTarget
 * returns. Going up to the parent creates a LocalFileSystem for the parent directory and passes
 * this item's path string to that parent's setPendingPath. The pendingName slot hands a stored
 * name over only once.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PathFile implements ArchiveItem {
   protected final Path path;
   protected final RemotePath fileName;
   private String pendingName;

   public abstract boolean moveTo(
      Set entries, Path targetDir, FileOperations fileSystem, ProgressMonitor monitor, Cancellation cancellation, CopyErrorHandler conflictHandler
   ) throws IOException;

   public static Path findLocalPath(@NotNull ArchiveItem item) {
      if (item == null) {
         throwNotNullViolation(0);
      }

      // Climbs through parents until a LocalFileSystem is found and returns its root; an item with
      // no local ancestor raises IllegalValueException.
      while (!(item instanceof LocalFileSystem)) {
         ArchiveItem parent = item.getParent();
         if (parent == null) {
            throw new IllegalValueException("Failed to find file system parent for " + Environment.describe(item));
         }

         item = parent;
      }

      return ((LocalFileSystem)item).requireRoot();
   }

   protected PathFile(@NotNull Path path, @NotNull RemotePath fileName) {
      if (path == null) {
         throwNotNullViolation(1);
      }

      if (fileName == null) {
         throwNotNullViolation(2);
      }

      this.path = path;
      this.fileName = fileName;
   }

   @Override
   public void setPendingPath(@NotNull String name) {
      if (name == null) {
         throwNotNullViolation(3);
      }

      this.pendingName = name;
   }

   @NotNull
   @Override
   public final Path requireRoot() {
      // The root is the file name's name resolved against path; for example, path /data with name
      // x.zip gives /data/x.zip.
      Path filePath = this.path.resolve(this.fileName.getName());
      if (filePath == null) {
         throwNotNullViolation(4);
      }

      return filePath;
   }

   @Override
   public final String getPathString() {
      return this.path.toString();
   }

   @Override
   public String resolveEntryPath(FileEntry2 entry) {
      // Joins the path string, a "/", and the path of the entry name resolved under the file name.
      return this.getPathString() + "/" + this.fileName.resolve(entry.getName()).getPath();
   }

   /**
    * Always true, whichever subclass is used.
    */
   public final boolean isLocal() {
      return true;
   }

   @Override
   public ArchiveItem getParent() {
      LocalFileSystem parent = LocalFileSystem.fromPath(this.path.getParent());
      parent.setPendingPath(this.path.toString());
      return parent;
   }

   @NotNull
   @Override
   public FileSource2 createCopyTarget() {
      return new PathFileAdapter(this);
   }

   @Nullable
   protected String takePendingName() {
      // Returns the stored name and clears it, so a second call returns null until setPendingPath
      // runs again.
      String name = this.pendingName;
      this.pendingName = null;
      return name;
   }

   /**
    * Index 4 is the return-value check of requireRoot and raises IllegalStateException. Index 2
    * reports argument 1, and every other index reports argument 0.
    */
   private static void throwNotNullViolation(int index) {
      String format;
      switch(index) {
         case 4:
            format = "@NotNull method must not return null";
            break;
         default:
            format = "Argument %s for @NotNull parameter must not be null";
      }

      int argCount;
      switch(index) {
         case 4:
            argCount = 0;
            break;
         default:
            argCount = 1;
      }

      Object[] args = new Object[argCount];
      switch(index) {
         case 2:
            args[0] = "1";
            break;
         case 4:
            break;
         default:
            args[0] = "0";
      }

      String message = String.format(format, args);
      RuntimeException exception;
      switch(index) {
         case 4:
            exception = new IllegalStateException(message);
            break;
         default:
            exception = new IllegalArgumentException(message);
      }

      throw exception;
   }
}
