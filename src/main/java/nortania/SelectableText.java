/*
 * Shows a StyledText whose odd-numbered segments act as click targets. Hovering one underlines it,
 * a left click with no selection copies it, and the context menu offers Copy for it or for the
 * current selection. setSegments rebuilds both the text and the TextRange list that findRange
 * searches, and one listener serves all four event types.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import com.miratra.app.gui.theme.ThemeSupport;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

final class SelectableText {
   private final List ranges = new ArrayList<>();
   private final StyledText text;

   public SelectableText(Composite parent) {
      this.text = new StyledText(parent, 12);
      // No caret, the parent's background and a system cursor make the text look like a label.
      this.text.setCaret(null);
      ThemeSupport.setSkinClass("inherit", this.text);
      this.text.setBackground(parent.getBackground());
      this.text.setCursor(parent.getDisplay().getSystemCursor(0));
      StyleRange s = new StyleRange();
      s.underline = true;
      s.underlineStyle = 4;
      Listener l = ev -> {
         if (ev.type == 5) {
            // underline the range under the mouse
            Point selection = this.text.getSelection();
            TextRange range = null;
            if (selection.x == selection.y) {
               range = this.findRange(new Point(ev.x, ev.y));
            }

            if (range == null) {
               this.clearStyles();
            } else {
               int textLength = this.text.getCharCount();
               // Replaces every style in the text with the one underline range, so at most one
               // range is underlined at a time.
               this.text.setStyleRanges(0, textLength, new int[]{range.start, range.length}, new StyleRange[]{s});
            }
         } else if (ev.type == 4) {
            // Only button 1 copies, and only when nothing is selected, so finishing a drag
            // selection does not copy.
            if (ev.button != 1) {
               return;
            }

            Point selection = this.text.getSelection();
            if (selection.x != selection.y) {
               return;
            }

            String clickText = this.getTextAtEvent(ev);
            if (clickText == null) {
               return;
            }

            CompositeMetrics.copyToClipboard(clickText, this.text.getDisplay());
         } else if (ev.type == 7) {
            this.clearStyles();
         } else if (ev.type == 35 && ev.detail == 0) {
            Point selection = this.text.getSelection();
            String contextText;
            boolean foundStartOfClickedText;
            // With a selection, Copy offers the selected text; otherwise it offers the range under
            // the pointer, and outside any range no menu is shown.
            if (selection.x != selection.y) {
               contextText = this.text.getSelectionText();
               foundStartOfClickedText = false;
            } else {
               contextText = this.getTextAtEvent(ev);
               if (contextText == null) {
                  return;
               }

               foundStartOfClickedText = true;
            }

            PopupMenus.showFillerMenuAt(menu -> {
               CopyAction action = new CopyAction(this, "Copy", contextText, ev);
               if (foundStartOfClickedText) {
                  menu.addItem(action);
               } else {
                  menu.addItemWithoutDefault(action);
               }

            }, ev.x, ev.y, this.text);
         }
      };
      this.text.addListener(5, l);
      this.text.addListener(7, l);
      this.text.addListener(4, l);
      this.text.addListener(35, l);
      Layouts.applyDefaults(this.text);
   }

   public Control getControl() {
      return this.text;
   }

   public void setSegments(String... segments) {
      this.ranges.clear();
      StringBuilder sb = new StringBuilder();

      // every second segment becomes a clickable range
      for(int i = 0; i < segments.length; ++i) {
         String fragment = segments[i];
         // Example: "Path: ", "/tmp", " (", "" gives text "Path: /tmp (" with one range at start
         // 6, length 4; the empty odd segment at index 3 adds none.
         if (i % 2 == 1 && fragment.length() > 0) {
            this.ranges.add(new TextRange(sb.length(), fragment.length()));
         }

         sb.append(fragment);
      }

      this.text.setText(sb.toString());
   }

   @Nullable
   private String getTextAtEvent(Event ev) {
      Point selection = this.text.getSelection();
      if (selection.x != selection.y) {
         // With a selection, only the context-menu path returns the selected text; other events
         // get null.
         return ev.type == 35 ? this.text.getSelectionText() : null;
      } else {
         // The context-menu event's coordinates go through toControl first, while mouse events are
         // used as they come.
         TextRange range = this.findRange(ev.type == 35 ? this.text.toControl(ev.x, ev.y) : new Point(ev.x, ev.y));
         // getText takes an inclusive end, hence end - 1: a range at 6 with length 4 returns
         // offsets 6 to 9.
         return range == null ? null : this.text.getText(range.start, range.end - 1);
      }
   }

   @Nullable
   private TextRange findRange(Point location) {
      int clickIndex = this.text.getOffsetAtPoint(location);
      // A negative offset means no character at that point, so there is no range.
      if (clickIndex < 0) {
         return null;
      } else {
         for (TextRange range : (List<TextRange>) this.ranges) {
            if (range.contains(clickIndex)) {
               return range;
            }
         }

         return null;
      }
   }

   private void clearStyles() {
      // Null arrays remove all style ranges across the whole text.
      this.text.setStyleRanges(0, this.text.getCharCount(), null, null);
   }
}
