/*
 * Read-only single-line path display whose text comes from an ArchiveItem view that maps text
 * offsets to path positions. Moving the mouse underlines the path up to the hovered segment. A
 * left click without a selection passes the matching item to onLinkClicked, and a mouse context
 * menu offers Select Path and Copy for that prefix. Gaining focus calls onActivated, and setPath
 * supplies the mapping that mouse handling uses.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

import com.miratra.app.gui.theme.ThemeSupport;

abstract class PathTextView {
   private final StyledText textWidget;
   /**
    * View created by setPath; findIndex turns text offsets into indexes and findItem turns
    * prefixes into items.
    */
   private ItemLookup pathMapping;

   protected abstract void onLinkClicked(@NotNull ArchiveItem item);

   protected abstract void onActivated();

   protected PathTextView(Composite parent) {
      this.textWidget = new StyledText(parent, SWT.READ_ONLY | SWT.SINGLE);
      this.textWidget.setCaret(null);
      ThemeSupport.setSkinClass("inherit", this.textWidget);
      this.textWidget.setBackground(parent.getBackground());
      StyleRange linkStyle = new StyleRange();
      linkStyle.underline = true;
      linkStyle.underlineStyle = 4;
      Listener listener = (event) -> {
         // The event types are SWT constants: 5 mouse move, 4 mouse up, 7 mouse exit, 15 focus in,
         // 35 menu detect.
         if (event.type == 5) {
            // underline the path up to the segment under the mouse
            int index = this.indexAt(event.x, event.y);
            if (index < 0) {
               this.clearHighlight();
            } else {
               int charCount = this.textWidget.getCharCount();
               if (index < charCount) {
                  // The style range ends one past index, e.g. for "/a/b" and index 2 it covers
                  // "/a/", matching the inclusive end used when navigating.
                  ++index;
               }

               this.textWidget.setStyleRanges(0, charCount, new int[]{0, index}, new StyleRange[]{linkStyle});
            }
         } else if (event.type == 4) {
            if (event.button == 1) {
               Point selection = this.textWidget.getSelection();
               int index = this.indexAt(event.x, event.y);
               // Clicks that end a text selection are ignored, so dragging to select does not
               // navigate.
               if (index >= 0 && selection.x == selection.y) {
                  // StyledText.getText treats its end offset as inclusive, so capping at charCount
                  // - 1 keeps the prefix inside the text.
                  int end = Math.min(index, this.textWidget.getCharCount() - 1);
                  this.navigateTo(this.textWidget.getText(0, end));
               }
            }
         } else if (event.type == 7) {
            this.clearHighlight();
         } else if (event.type == 15) {
            this.onActivated();
         } else if (event.type == 35 && event.detail == 0) {
            // Detail 0 means a mouse-triggered menu; its coordinates are display-relative, hence
            // the toControl conversion.
            Point selection = this.textWidget.getSelection();
            Point point = this.textWidget.toControl(event.x, event.y);
            int index = this.indexAt(point.x, point.y);
            if (index >= 0 && selection.x == selection.y) {
               int end = Math.min(index, this.textWidget.getCharCount() - 1);
               String path = this.textWidget.getText(0, end);
               PopupMenus.showFillerMenuAt((menu) -> {
                  menu.addItem(new SelectPathAction(this, "Select Path", path));
                  menu.addItemWithoutDefault(new CopyPathAction(this, "Copy", path, event));
               }, event.x, event.y, this.textWidget);
            }
         }

      };
      this.textWidget.addListener(5, listener);
      this.textWidget.addListener(7, listener);
      this.textWidget.addListener(4, listener);
      this.textWidget.addListener(15, listener);
      this.textWidget.addListener(35, listener);
      Layouts.applyDefaults(this.textWidget);
   }

   public Control getControl() {
      return this.textWidget;
   }

   public void setPath(@NotNull ArchiveItem item) {
      this.pathMapping = item.newView();
      this.textWidget.setText(this.pathMapping.getName());
   }

   private void navigateTo(String path) {
      if (this.pathMapping != null) {
         this.onLinkClicked(this.pathMapping.findItem(path));
      }

   }

   private int indexAt(int x, int y) {
      int offset = this.textWidget.getOffsetAtPoint(new Point(x, y));
      // Offsets outside the text give -1, which callers treat as no segment.
      return offset < 0 ? -1 : this.pathMapping.findIndex(offset);
   }

   private void clearHighlight() {
      this.textWidget.setStyleRanges(0, this.textWidget.getCharCount(), null, null);
   }
}
