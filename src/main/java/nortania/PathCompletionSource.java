/*
 * Suggests directories for a typed path. An empty entry lists drives, and text containing a
 * separator lists the subdirectories of its parent whose names start with the last segment,
 * ignoring case. Choosing a directory entry navigates the browser there, while choosing another
 * path entry copies its text into the input field.
 */
package nortania;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.encoding.io.CharsetWriters;
import com.miratra.encoding.io.PathUtil;

final class PathCompletionSource extends LabeledMenu {
   private final Browser context;

   public PathCompletionSource(Browser context, ErrorHolder history) {
      super("Any Path", history);
      this.context = context;
   }

   @Override
   public void paint(Object item, int index, int x, int y, int width, int height, boolean selected, Color foreground, Color background, Event event) {
      // Items of other types are not drawn.
      if (item instanceof MenuItem2) {
         this.drawItem((MenuItem2)item, index, x, y, height, event);
      }

   }

   @Override
   protected void populate(String text, ItemSink sink) {
      // Both the platform separator and '/' count, so "/home/us" splits at index 5 into parent
      // "/home/" and prefix "us".
      int separatorIndex = Math.max(text.lastIndexOf(File.separatorChar), text.lastIndexOf(47));
      if (separatorIndex < 0) {
         if (text.isEmpty()) {
            sink.add((List)CollectionUtil.map(DriveList.getDrives(), (Function<FileStoreInfo, Object>)(store) -> {
               return new VolumeItem(store);
            }, new ArrayList()), (Object)null);
         } else {
            // Non-empty text without any separator gives no suggestions.
            sink.clear();
         }

      } else {
         Path parent = PathUtil.parse(text.substring(0, separatorIndex + 1));
         // Relative, unparsable or missing parents give no suggestions.
         if (parent != null && parent.isAbsolute() && Files.isDirectory(parent)) {
            String prefix = text.substring(separatorIndex + 1).toLowerCase(Locale.ROOT);
            List results = new ArrayList();
            Path typedPath = PathUtil.parse(text);
            // The typed path itself is excluded so it is not listed twice when it is also a
            // matching child.
            List children = this.listChildren(parent, prefix, typedPath);
            if (typedPath != null && Files.isDirectory(typedPath)) {
               results.add(new DirectoryItem(typedPath));
               // If nothing under the parent matched, the typed directory's own subdirectories are
               // offered instead, e.g. "/home/user" with no other "user*" folder in /home lists
               // the contents of /home/user.
               if (children.isEmpty()) {
                  children = this.listChildren(typedPath, "", (Path)null);
               }
            }

            results.addAll(children);
            sink.add(results, (Object)null);
         } else {
            sink.clear();
         }

      }
   }

   @Override
   @Nullable
   protected Runnable createAction(Object item, ContextInfo info) {
      if (item instanceof DirectoryItem) {
         DirectoryItem directoryItem = (DirectoryItem)item;
         return () -> {
            this.context.navigate(directoryItem.path, true);
         };
      } else {
         if (item instanceof PathItem) {
            PathItem pathItem = (PathItem)item;
            if (pathItem.text != null) {
               // Non-directory entries fill the input with their path, move the caret to the end
               // and return no action.
               info.getControl().setText(pathItem.text);
               info.getControl().setSelection(pathItem.text.length());
            }
         }

         return null;
      }
   }

   @NotNull
   private List listChildren(Path directory, String prefix, @Nullable Path excluded) {
      // Files are dropped by filterDirectories, so only subdirectories become entries.
      List paths = CharsetWriters.listDirectory(directory);
      paths.remove(excluded);
      this.filterDirectories(prefix, paths);
      List items = (List)CollectionUtil.map(paths, (Function<Path, FileItem>)(path) -> {
         return new FileItem(path);
      }, new ArrayList());
      // non-hidden entries first, then by name
      items.sort((Comparator<FileItem>)(first, second) -> {
         if (first.hidden != second.hidden) {
            return -VersionComparator.compare(first.hidden, second.hidden);
         } else {
            return VersionComparator.compare(first.name, second.name);
         }
      });
      return items;
   }

   private void filterDirectories(String prefix, Collection paths) {
      paths.removeIf((Predicate<Path>)(path) -> {
         return !Files.isDirectory(path) || !this.matchesPrefix(path, prefix);
      });
   }

   private boolean matchesPrefix(Path path, String prefix) {
      // populate has already lower-cased the prefix; an empty prefix matches every name.
      if (prefix.length() > 0) {
         String name = PathUtil.getName(path).toLowerCase(Locale.ROOT);
         return name.startsWith(prefix);
      } else {
         return true;
      }
   }
}
