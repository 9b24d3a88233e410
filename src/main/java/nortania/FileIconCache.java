/*
 * Caches file icons per extension, taken from the program SWT finds for each extension and scaled
 * to a fixed pixel size. Lookups go through getIcon, which fills the map on first use. The first
 * image it creates registers a display dispose listener, and that listener frees every cached
 * image and empties the map.
 */
package nortania;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FileIconCache {
   private final Map iconsByExtension;
   private final int iconSize;
   private final Display display;
   private boolean listenerAdded;

   public FileIconCache(int size, @NotNull Display display) {
      super();
      this.iconsByExtension = new HashMap();
      // The requested size is multiplied by the display scale, e.g. 16 at scale 2 gives 32-pixel
      // icons.
      this.iconSize = size * CompositeMetrics.getScale(display);
      this.display = display;
   }

   @Nullable
   public FileIcon getIcon(String fileName) {
      int dotIndex = fileName.lastIndexOf(46);
      // A name with no dot, or with a dot only at index 0 as in ".profile", yields no icon.
      if (dotIndex < 1) {
         return null;
      } else {
         String extension = fileName.substring(dotIndex + 1).toLowerCase(Locale.ROOT);
         if (this.iconsByExtension.containsKey(extension)) {
            return (FileIcon)this.iconsByExtension.get(extension);
         } else {
            Program program = Program.findProgram(extension);
            if (program == null) {
               // Without an associated program, 7z and gz borrow the zip icon by looking up a
               // dummy zip name.
               if (extension.equals("7z") || extension.equals("gz")) {
                  FileIcon zipIcon = this.getIcon("1.zip");
                  if (zipIcon != null) {
                     this.iconsByExtension.put(extension, zipIcon);
                     return zipIcon;
                  }
               }

               // Misses are cached as null so the program lookup is not repeated for that
               // extension.
               this.iconsByExtension.put(extension, null);
               return null;
            } else {
               ImageData imageData = program.getImageData();
               FileIcon icon = null;
               if (imageData != null) {
                  // Only larger images are scaled down; smaller ones keep their size.
                  if (imageData.width > this.iconSize || imageData.height > this.iconSize) {
                     imageData = imageData.scaledTo(this.iconSize, this.iconSize);
                  }

                  Image image = new Image(this.display, imageData);
                  icon = new FileIcon(image);
                  if (!this.listenerAdded) {
                     this.display.addListener(12, (event) -> {
                        this.disposeIcons();
                     });
                     this.listenerAdded = true;
                  }
               }

               this.iconsByExtension.put(extension, icon);
               return icon;
            }
         }
      }
   }

   private void disposeIcons() {
      for (FileIcon icon : (Collection<FileIcon>)this.iconsByExtension.values()) {
         if (icon != null) {
            icon.getImage().dispose();
         }
      }

      this.iconsByExtension.clear();
   }
}
