/*
 * Base for path list entries: keeps the path as text and draws a styled "> " marker first.
 */
package nortania;

import java.nio.file.Path;

abstract class PathItem extends MenuItem2 {
   protected final String text;

   protected PathItem(Path path) {
      this.text = path.toString();
   }

   @Override
   protected void render(CellWriter writer) {
      writer.write("> ", ListPopup.getStyle());
   }
}
