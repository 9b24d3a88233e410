/*
 * Directory entry for the completion list that records the file name and whether the file system
 * reports the file as hidden.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

class FileItem extends PathItem {
   final String name;
   final boolean hidden;

   FileItem(Path path) {
      super(path);
      this.name = path.getFileName().toString();
      boolean isHidden = true;

      // If the hidden check throws an IOException, the entry stays marked hidden.
      try {
         isHidden = Files.isHidden(path);
      } catch (IOException e) {
      }

      this.hidden = isHidden;
   }

   @Override
   protected void render(CellWriter writer) {
      super.render(writer);
      if (this.hidden) {
         writer.write(ListPopup.getStyle());
      }

      writer.write(this.name);
   }
}
