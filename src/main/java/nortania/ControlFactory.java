/*
 * Static helpers that build SWT widgets with shared defaults: optional macOS insets controlled by
 * a config flag, translated captions for check boxes and radio buttons, and select-all on
 * Ctrl/Cmd+A. All progress bars use a fixed 0–500 scale, which createProgressBar, resetProgressBar
 * and updateProgress share. Callers therefore pass raw counts to updateProgress rather than
 * setting selections themselves. Every text field is built by createText. Only the wrap/border
 * variant from createTextField also gets a traverse filter, which decides when Enter and Tab leave
 * the field instead of being typed.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

import com.miratra.app.gui.theme.ThemeSupport;

public final class ControlFactory {
  /**
   * Read once when the class loads; when true, every panel from createThemedPanel paints a red
   * outline of its bounds, which makes layout visible.
   */
  private static final boolean DEBUG_PANEL_PAINT_OUTLINE = Config.getBoolean("debug.panel.paintOutline", false);

  /**
   * Defaults to whether the platform is macOS but can be overridden by config; it only gates the
   * extra insets on buttons, combos and links, while createText checks the platform directly.
   */
  private static final boolean CONTROL_INSETS_OSX = Config.getBoolean("controlInsets.osx", Platform.isMac());

  public static final boolean IS_MAC = Platform.isMac();

  /**
   * Consulted by handleDefaultButtonKey on every keypad Enter, with IS_MAC passed to getValue.
   */
  private static final AbstractBooleanOption KEYPAD_CR_OPTION = new @BooleanOption(
      key = "controls.keypadCrShouldTriggerDefaultButton",
      def = false,
      needsRestart = false,
      desc = "If this option is set to `true`, pressing the CR (Enter) key on the keypad will trigger the default button. " +
          "Otherwise it will be treated as CR character.")
  KeypadCrOption();

  @NotNull
  public static Button createPushOrToggleButton(boolean toggle, @NotNull Composite composite) {
    Button button = new Button(composite, (toggle ? SWT.TOGGLE : SWT.PUSH));
    if(CONTROL_INSETS_OSX) {
      Layouts.setInsets(button, new Margins(6, 4));
    }
    return button;
  }

  @NotNull
  public static Button createCheckBox(@NotNull String s, @NotNull Composite composite) {
    Button button = new Button(composite, SWT.CHECK);
    button.setText(Translations.translateNonNull(s, ComponentType.checkbox, composite));
    return button;
  }

  @NotNull
  public static Combo createDropDownCombo(@NotNull Composite composite) {
    final Combo combo = new Combo(composite, SWT.BORDER);
    if(CONTROL_INSETS_OSX) {
      Layouts.setInsets(combo, new Margins(0, 1, 3, 0));
    }
    // Consumed keys get doit false and type None, so listeners after this one see nothing. The
    // modifier test is an exact match: plain Esc closes an open list (Shift+Esc passes through),
    // and only MOD1 alone with A selects the whole text.
    combo.addListener(SWT.KeyDown, event -> {
      final int modifierMask = event.stateMask & SWT.MODIFIER_MASK;
      if(modifierMask == 0 && event.keyCode == SWT.ESC && combo.getListVisible()) {
        combo.setListVisible(false);
        event.doit = false;
        event.type = SWT.None;
      }
      else if(modifierMask == SWT.MOD1 && event.keyCode == 'a') {
        combo.setSelection(new Point(0, combo.getText().length()));
        event.doit = false;
        event.type = SWT.None;
      }
    });
    return combo;
  }

  @NotNull
  public static Combo createReadOnlyCombo(@NotNull Composite composite) {
    final Combo combo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
    if(CONTROL_INSETS_OSX) {
      Layouts.setInsets(combo, new Margins(0, 0, 3, 0));
    }
    return combo;
  }

  @NotNull
  public static Label createEmptyLabel(@NotNull Composite composite) {
    return new Label(composite, SWT.NONE);
  }

  @NotNull
  public static Label createImageLabel(@NotNull Image image, @NotNull Composite composite) {
    final Label label = new Label(composite, SWT.NONE);
    label.setImage(image);
    return label;
  }

  @NotNull
  public static Label createTextLabel(@NotNull String s, @NotNull Composite composite) {
    return createStyledLabel(s, SWT.LEFT, composite);
  }

  @NotNull
  public static Label createStyledLabel(@NotNull String text, int addStyle, @NotNull Composite composite) {
    final Label label = new Label(composite, addStyle);
    label.setText(text);
    return label;
  }

  @NotNull
  public static Link createLink(@NotNull String s, @NotNull Listener listener, @NotNull Composite composite) {
    final Link link = new Link(composite, SWT.NONE);
    CompositeMetrics.configure(link);
    if(CONTROL_INSETS_OSX) {
      Layouts.setInsets(link, new Margins(0, 0, 0, 3));
    }
    link.setText(s);
    link.addListener(SWT.Selection, listener);
    return link;
  }

  @NotNull
  public static Composite createThemedPanel(@NotNull Composite composite) {
    // SWT.NO_RADIO_GROUP stops SWT from grouping radio children of this panel automatically,
    // leaving grouping to code such as the RadioGroup used by createRadioButton.
    final Composite panel = new Composite(composite, SWT.NO_RADIO_GROUP);
    ThemeSupport.setSkinClass("inherit", panel);
    if(DEBUG_PANEL_PAINT_OUTLINE) {
      panel.addPaintListener(event -> {
        event.gc.setForeground(panel.getDisplay().getSystemColor(SWT.COLOR_RED));
        Point size = panel.getSize();
        // Width and height are reduced by one because drawRectangle covers width+1 by height+1
        // pixels; without this the right and bottom edges would fall outside the panel.
        event.gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
      });
    }
    return panel;
  }

  @NotNull
  public static ProgressBar createProgressBar(@NotNull Composite composite) {
    // The 0..500 range must stay equal to the 500 hard-coded in resetProgressBar and
    // updateProgress.
    ProgressBar bar = createProgressBarWithRange(0, 500, composite);
    return bar;
  }

  @NotNull
  private static ProgressBar createProgressBarWithRange(int lowerBound, int upperBound, @NotNull Composite composite) {
    final ProgressBar bar = new ProgressBar(composite, SWT.SMOOTH);
    bar.setMinimum(lowerBound);
    bar.setMaximum(upperBound);
    return bar;
  }

  /**
   * Restores the 0..500 range expected by updateProgress; the current selection is not touched.
   */
  public static void resetProgressBar(ProgressBar bar) {
    int i;
    i = 0;
    bar.setMinimum(i);
    i = 500;
    bar.setMaximum(i);
  }

  public static void updateProgress(long actual, long total, ProgressBar bar) {
    // Scales actual/total onto 0..500, e.g. 3 of 8 gives round(187.5) = 188; the clamp caps
    // overshoot, so 9 of 8 (563) shows as 500.
    int j = (int)Math.round(1.0D * actual* (double)500 / total);
    int i = 500;
    bar.setSelection(Ranges.clamp(0, j, i));
  }

  @NotNull
  public static Button createRadioButton(@NotNull String s, @NotNull RadioGroup group, @NotNull Composite composite) {
    Button button = new Button(composite, SWT.RADIO);
    button.setText(Translations.translateNonNull(s, ComponentType.radioButton, composite));
    group.add(button);
    return button;
  }

  public static void bindEditorKeys(@NotNull StyledText styledText) {
    // MOD1 is Cmd on macOS and Ctrl elsewhere, while the two word deletions are bound to Ctrl on
    // every platform.
    styledText.setKeyBinding(SWT.MOD1 | 'A', ST.SELECT_ALL);
    styledText.setKeyBinding(SWT.CTRL | SWT.BS, ST.DELETE_WORD_PREVIOUS);
    styledText.setKeyBinding(SWT.CTRL | SWT.DEL, ST.DELETE_WORD_NEXT);

    // The Ctrl bindings below are added only on macOS, where Ctrl is not the main shortcut
    // modifier.
    if(!Platform.isMac()) {
      return;
    }

    // Emacs-style Ctrl bindings on macOS
    bindControlKey('A', SWT.HOME, SWT.SHIFT | SWT.HOME, styledText);
    bindControlKey('B', SWT.ARROW_LEFT, SWT.SHIFT | SWT.ARROW_LEFT, styledText);
    bindControlKey('E', SWT.END, SWT.SHIFT | SWT.END, styledText);
    bindControlKey('F', SWT.ARROW_RIGHT, SWT.SHIFT | SWT.ARROW_RIGHT, styledText);
    bindControlKey('N', SWT.ARROW_DOWN, SWT.SHIFT | SWT.ARROW_DOWN, styledText);
    bindControlKey('P', SWT.ARROW_UP, SWT.SHIFT | SWT.ARROW_UP, styledText);

    styledText.setKeyBinding(SWT.CTRL | 'D', ST.DELETE_NEXT);
    styledText.setKeyBinding(SWT.CTRL | 'H', ST.DELETE_PREVIOUS);
    styledText.setKeyBinding(SWT.CTRL | 'W', ST.DELETE_WORD_PREVIOUS);
  }

  @NotNull
  public static Text createTextField(boolean wrap, boolean border, @NotNull Composite composite) {
    // Both scroll bars are always requested; SWT.MULTI is added by createStyledTextField.
    int style = SWT.H_SCROLL | SWT.V_SCROLL;
    if(wrap) {
      style |= SWT.WRAP;
    }
    if(border) {
      style |= SWT.BORDER;
    }
    return createStyledTextField(composite, style);
  }

  @NotNull
  private static Text createStyledTextField(@NotNull Composite composite, int style) {
    final Text text = createText(composite, SWT.MULTI | style, true);
    // Only this path installs the traverse filter; createMultiLineText and the single-line helpers
    // keep SWT's default Enter and Tab handling.
    installKeyFilter(text);
    return text;
  }

  @NotNull
  public static Text createMultiLineText(@NotNull Composite composite, boolean selectAllOnCtrlA) {
    return createText(composite, SWT.BORDER | SWT.MULTI, selectAllOnCtrlA);
  }

  @NotNull
  public static Text createTextWithStyle(@NotNull Composite composite, int addStyle) {
    return createText(composite, SWT.SINGLE | addStyle, true);
  }

  @NotNull
  public static Text createSearchText(boolean rightAligned, @NotNull Composite composite) {
    int style = SWT.BORDER | SWT.SINGLE;
    style |= (rightAligned ? SWT.RIGHT : SWT.LEFT);
    return createText(composite, style, true);
  }

  /**
   * Allows traversal only for a keypad Enter while the option is on and the shell has an enabled
   * default button. Otherwise doit is left as it came in, which from installKeyFilter is false, so
   * Enter stays text. event.widget must be a Control for the cast.
   */
  public static void handleDefaultButtonKey(Event event) {
    // keypad Enter only
    if(event.keyCode == SWT.KEYPAD_CR && KEYPAD_CR_OPTION.getValue(IS_MAC)) {
      Button defaultButton = ((Control)event.widget).getShell().getDefaultButton();
      if(defaultButton != null && defaultButton.isEnabled()) {
        // trigger the default button
        event.doit = true;
      }
    }
  }

  /**
   * Ctrl+key performs the move and Ctrl+Shift+key its selecting variant, so each key extends the
   * selection when Shift is held.
   */
  private static void bindControlKey(char key, int keyCode, int shiftKeyCode, StyledText styledText) {
    styledText.setKeyBinding(SWT.CTRL | key, keyCode);
    styledText.setKeyBinding(SWT.CTRL | SWT.SHIFT | key, shiftKeyCode);
  }

  private static void installKeyFilter(Control control) {
    // Setting doit true lets the traversal happen, and false keeps the key as text input.
    // Ctrl+Enter always traverses, and on macOS keypad Enter or Cmd+Enter do too. Plain Enter
    // reaches handleDefaultButtonKey. Tab and Shift+Tab traverse unless MOD1 is held, in which
    // case doit is left as SWT set it.
    control.addListener(SWT.Traverse, event -> {
      if(event.detail == SWT.TRAVERSE_RETURN) {
        int modifierMask = event.stateMask & SWT.MODIFIER_MASK;

        event.doit = modifierMask == SWT.CTRL;
        if(!event.doit) {
          if(Platform.isMac()) {
            // keypad Enter or Cmd+Enter traverses
            event.doit = event.keyLocation == SWT.KEYPAD || modifierMask == SWT.COMMAND;
          }

          if(!event.doit) {
            handleDefaultButtonKey(event);
          }
        }
      }
      else if((event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) && (event.stateMask & SWT.MOD1) == 0) {
        event.doit = true;
      }
    });
  }

  /**
   * Insets depend on the real platform, not CONTROL_INSETS_OSX, so the config flag cannot turn
   * them off for text fields.
   */
  private static Text createText(@NotNull Composite composite, int style, boolean addSelectAllOnCtrlA) {
    Text text = new Text(composite, style);
    // add bottom margin only for single-line texts on Mac OS X
    if((style & SWT.SINGLE) > 0 && Platform.isMac()) {
      Layouts.setInsets(text, new Margins(0, 1, 0, 0));
    }
    if(addSelectAllOnCtrlA) {
      // MOD1+A: select all
      text.addListener(SWT.KeyDown, event -> {
        // Skips keys an earlier listener already consumed. stateMask must equal MOD1 exactly, so
        // any extra modifier or mouse-button bit disables select-all.
        if(!event.doit) return;
        if(event.stateMask == SWT.MOD1 && event.keyCode == 'a') {
          text.selectAll();
          event.doit = false;
        }
      });
    }
    return text;
  }
}
