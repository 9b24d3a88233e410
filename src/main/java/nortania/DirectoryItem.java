/*
 * Completion list entry for an existing directory, drawn as its full path string.
 */
package nortania;

import java.nio.file.Path;

final class DirectoryItem extends MenuItem2 {
   final Path path;

   public DirectoryItem(Path path) {
      this.path = path;
   }

   @Override
   protected void render(CellWriter writer) {
      writer.write(this.path.toString());
   }
}
