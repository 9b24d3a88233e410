/*
 * Type-to-filter support for a results table. A printable key typed in the table opens a small
 * filter popup above it, and later keys are caught by a display-wide filter until the popup
 * closes. Each change of the search text goes to onTextChanged. Closing the popup, by Escape,
 * Enter, the left or right arrow, MOD1+V or focus loss, resets the state and reports the cleared
 * text. The popup, filterText and searchText are set together in show and cleared together by the
 * popup's dispose listener.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.app.gui.theme.ThemeSupport;

abstract class SpeedSearch {
   private static final Logger LOG = LoggerFactory.getLogger("directory.filter");
   private final Control control;
   /**
    * Key handler added as a display filter when the popup opens and removed when the popup is
    * disposed.
    */
   private final Listener keyListener;
   private String searchText;
   private Shell popup;
   private Text filterText;

   protected abstract void onTextChanged(@Nullable String text);

   protected abstract boolean shouldConsume(int modifiers, char character, int keyCode);

   public SpeedSearch(ResultsTable table) {
      this.control = table.getControl();
      this.keyListener = this::handlePopupKey;
      Listener listener = (event) -> {
         // Type 1 is SWT key down and type 16 is focus out; losing focus closes the popup.
         if (event.type == 1) {
            this.handleKeyDown(event);
         } else if (event.type == 16) {
            this.onDeactivate();
         }

      };
      this.control.addListener(1, listener);
      this.control.addListener(16, listener);
   }

   private void handleKeyDown(Event event) {
      if (event.doit) {
         char character = event.character;
         int keyCode = event.keyCode;
         int modifiers = event.stateMask & SWT.MODIFIER_MASK;
         // Presses of a modifier key alone are ignored.
         if (character == 0 && (keyCode == SWT.CTRL || keyCode == SWT.SHIFT || keyCode == SWT.ALT || keyCode == SWT.COMMAND)) {
            return;
         }

         // Only keys with no modifier, or with Shift (MOD2) as the whole state mask, are
         // considered, and only while no popup is open; once the popup is open, handlePopupKey
         // does the work.
         if (event.stateMask == SWT.MOD2 || (event.stateMask & SWT.MODIFIER_MASK) == 0) {
            if (this.popup == null) {
               // Subclasses may swallow a key via shouldConsume before it can start a search.
               if (this.shouldConsume(modifiers, character, keyCode)) {
                  event.doit = false;
                  return;
               }

               if (event.keyLocation == SWT.KEYPAD) {
                  return;
               }

               // A typeable character opens the popup seeded with it and is kept from the table.
               if (isTypeable(character)) {
                  event.doit = false;
                  this.show(String.valueOf(character));
               }

               return;
            }
         }
      }

   }

   private void handlePopupKey(Event event) {
      if (this.popup != null) {
         char character = event.character;
         int keyCode = event.keyCode;
         int modifiers = event.stateMask & SWT.MODIFIER_MASK;
         if (character == 0 && (keyCode == SWT.CTRL || keyCode == SWT.SHIFT || keyCode == SWT.ALT || keyCode == SWT.COMMAND)) {
            return;
         }

         // MOD1+V closes the popup without consuming the key.
         if (modifiers == SWT.MOD1 && keyCode == 'v') {
            this.hide();
            return;
         }

         if (modifiers != SWT.MOD2 && modifiers != 0) {
            return;
         }

         // Backspace trims one character. Enter and the left and right arrows close the popup but
         // let the key continue. Escape closes the popup and consumes the key. Up, down, page and
         // home/end keys pass through and keep the filter. Any other typeable character is
         // appended.
         switch (keyCode) {
            case 8 -> {
               event.doit = false;
               if (this.searchText.length() > 0) {
                  this.searchText = this.searchText.substring(0, this.searchText.length() - 1);
                  this.refreshText();
               }

               return;
            }
            case 13, 16777219, 16777220 -> this.hide();
            case 27 -> {
               event.doit = false;
               this.hide();
               return;
            }
            case 16777217, 16777218, 16777221, 16777222, 16777223, 16777224 -> {
            }
            default -> {
               if (isTypeable(character)) {
                  event.doit = false;
                  this.appendChar(character);
               }

               return;
            }
         }

         return;
      }
   }

   private void onDeactivate() {
      this.hide();
   }

   private void show(@NotNull String text) {
      if (this.filterText != null) {
         this.filterText.setText(text);
         this.filterText.setSelection(text.length());
      } else {
         LOG.debug("showing with " + text);
         Display display = this.control.getDisplay();
         Color background = display.getSystemColor(29);
         Color foreground = display.getSystemColor(28);
         this.popup = new Shell(this.control.getShell(), 540672);
         this.popup.setEnabled(false);
         this.popup.setBackground(background);
         this.popup.setForeground(foreground);
         ThemeSupport.setSkinClass("speedSearch", this.popup);
         GridLayout layout = new GridLayout(2, false);
         layout.marginWidth = 0;
         layout.marginHeight = 0;
         layout.horizontalSpacing = LayoutMetrics.getInstance().getSecondaryColumnWidth();
         this.popup.setLayout(layout);
         Control label = ControlFactory.createTextLabel("Filter", this.popup);
         label.setBackground(background);
         label.setForeground(foreground);
         ThemeSupport.setSkinClass("inherit", label);
         label.setLayoutData(new GridData(4, 16777216, false, true));
         this.filterText = new Text(this.popup, SWT.SINGLE);
         this.filterText.setText(text);
         this.filterText.setSelection(text.length());
         this.filterText.setLayoutData(new GridData(4, 4, true, true));
         // On macOS, selecting any menu item in the display closes the popup; the selection filter
         // is removed when the popup is disposed.
         if (Platform.isMac()) {
            Listener menuListener = (event) -> {
               if (event.widget instanceof MenuItem) {
                  this.hide();
               }

            };
            display.addFilter(13, menuListener);
            this.popup.addListener(12, (event) -> {
               display.removeFilter(13, menuListener);
            });
         }

         this.resizePopup();
         Point location = this.control.toDisplay(0, 0);
         // The popup's bottom sits at the control's top, plus the header height for Windows
         // tables, with the top clamped at 0, e.g. a control at y 10 with a 24-pixel popup places
         // it at y 0.
         if (this.control instanceof Table && Platform.isWindows()) {
            location.y += ((Table)this.control).getHeaderHeight();
         }

         this.popup.setLocation(location.x, Math.max(0, location.y - this.popup.getSize().y));
         // Disposal, whatever triggers it, removes the key filter, clears all three fields and
         // reports the cleared text, which ends the search.
         this.popup.addListener(12, (event) -> {
            ListenerUtil.removeFilter(this.keyListener, display);
            this.searchText = null;
            this.popup = null;
            this.filterText = null;
            this.refreshText();
         });
         this.popup.setVisible(true);
         ListenerUtil.addFilter(this.keyListener, display);
         // searchText is assigned only after the popup is visible; refreshText then writes it into
         // the field and reports it.
         this.searchText = text;
         this.refreshText();
      }
   }

   private void appendChar(char character) {
      this.searchText = this.searchText + character;
      this.refreshText();
   }

   private void refreshText() {
      if (this.filterText != null) {
         this.filterText.setText(this.searchText);
         this.resizePopup();
      }

      // This runs even without a field, so subclasses are notified of every change, including the
      // reset on disposal.
      this.onTextChanged(Strings.normalize(this.searchText));
   }

   private void hide() {
      if (this.popup != null) {
         LOG.debug("hiding");
         this.popup.dispose();
      }

   }

   private void resizePopup() {
      // on Windows an empty field is measured with a single space in it
      boolean placeholder = false;
      if (Platform.isWindows() && this.filterText.getCharCount() == 0) {
         this.filterText.setText(" ");
         placeholder = true;
      }

      Point size = Layouts.computeSize(this.popup);
      if (placeholder) {
         this.filterText.setText("");
      }

      // Adds 20 pixels of room and never exceeds the control's width, e.g. 150 preferred in a
      // 120-wide table gives 120.
      size.x = Math.min(this.control.getSize().x, size.x + 20);
      this.popup.setSize(size);
   }

   private static boolean isTypeable(char character) {
      // Accepts letters and digits of any script, or ASCII 33 to 126; space and control characters
      // are excluded.
      return Character.isLetterOrDigit(character) || character > ' ' && character < 127;
   }
}
