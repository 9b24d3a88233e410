package nortania;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A notification, shown as a {@link NotificationPopup} at the bottom right of its host's window: the severity's icon
 * beside the message and the content the subclass renders. Clicking a link of the content calls
 * {@link #performAction} with the link's action. A notification replaces the shown one with the same id or group.
 * Call it on the UI thread.
 */
public abstract class Notification {
  /** The width of the text, in average characters. */
  private static final int TEXT_COLUMNS = 50;
  private static final String LATER_ACTION = "later";
  private static final String CLOSE_ACTION = "close";

  private static final List<Notification> shownNotifications = new ArrayList<>();
  /** The ids of the notifications the user put off, with the time (System.currentTimeMillis) until which. */
  private static final Map<String, Long> snoozedUntil = new HashMap<>();

  @NotNull
  private final String id;
  /** Which state of the notification this is (e.g. "start", "success"); not shown. */
  @Nullable
  private final String key;
  @Nullable
  private final String message;
  @NotNull
  private final NotificationSeverity severity;
  @Nullable
  private final NotificationGroup group;
  private final boolean closeable;
  @NotNull
  private final NotificationsHost host;

  @Nullable
  private NotificationPopup popup;
  /** Seconds after which the shown notification closes itself; 0 for never. */
  private int timeout;
  private boolean hiding;

  /**
   * @param id identifies the notification; a notification with the same id replaces it.
   * @param key which state of the notification this is (such as a download's "start" and "success"), or null;
   *     it is not shown.
   * @param message the first text, or null.
   * @param group the group of notifications that replace each other, or null.
   * @param closeable whether the user can close it.
   * @param host where to show it.
   */
  protected Notification(@NotNull String id, @Nullable String key, @Nullable String message, @NotNull NotificationSeverity severity, @Nullable NotificationGroup group, boolean closeable, @NotNull NotificationsHost host) {
    this.id = id;
    this.key = key;
    this.message = message;
    this.severity = severity;
    this.group = group;
    this.closeable = closeable;
    this.host = host;
  }

  /**
   * Writes the content below the message.
   */
  public abstract void render(@NotNull CellWriter writer);

  /**
   * Called when the user clicks a link of the content written with {@link CellWriter#writeLink}; does nothing by
   * default.
   */
  public void performAction(@NotNull String action) {
    if (action.equals(actionId(LATER_ACTION))) {
      handleClose();
    } else if (action.equals(actionId(CLOSE_ACTION))) {
      close();
    }
  }

  /**
   * Shows the notification: {@link #configure()}, then {@link #onShow()}.
   */
  public void show() {
    configure();
    onShow();
  }

  /**
   * Called by {@link #show()} before the notification is shown, to set it up (such as {@link #setTimeout}); does
   * nothing by default.
   */
  protected void configure() {
  }

  /**
   * Called by {@link #show()} to show the notification; shows it by default, unless the user put it off
   * ({@link #close(int)}) and that time has not passed.
   */
  public void onShow() {
    Long until = snoozedUntil.get(id);
    if (until != null && System.currentTimeMillis() < until) {
      return;
    }
    snoozedUntil.remove(id);
    setVisible(true);
  }

  /**
   * Makes the notification close itself the given number of seconds after it is shown (0: never).
   */
  public void setTimeout(int seconds) {
    this.timeout = seconds;
  }

  /**
   * Hides the notification.
   */
  public void close() {
    setVisible(false);
  }

  /**
   * Hides the notification and puts it off: {@link #show()} does not show a notification with its id again for the
   * given number of days.
   */
  public void close(int days) {
    snoozedUntil.put(id, System.currentTimeMillis() + days * 24L * 60 * 60 * 1000);
    setVisible(false);
  }

  /**
   * Called when the user closes the notification (its close button or the link of {@link #addCountdown});
   * {@link #close()} by default.
   */
  protected void handleClose() {
    close();
  }

  /**
   * Returns the action of a link of this notification, unique among the notifications.
   */
  @NotNull
  protected final String actionId(@NotNull String name) {
    return id + ":" + name;
  }

  /**
   * Writes the bar between two links.
   */
  protected static void addSeparator(@NotNull CellWriter writer) {
    writer.write("\u00a0|\u00a0");
  }

  /**
   * Writes the answers of a survey, one a line, and the link (with the given action) that lets the user vote.
   */
  protected static void addChoices(@NotNull List<String> choices, @NotNull String voteAction, @NotNull CellWriter writer) {
    for (String choice : choices) {
      writer.write("\u2022 " + choice);
      writer.newLines(1);
    }
    writer.newLines(1);
    writer.writeLink("Vote", voteAction);
  }

  /**
   * Writes the link that puts the notification off ({@link #handleClose()}).
   */
  protected final void addCountdown(@NotNull CellWriter writer) {
    writer.writeLink("Remind Me Later", actionId(LATER_ACTION));
  }

  /**
   * Writes the link that closes the notification.
   */
  protected final void addCloseHint(@NotNull CellWriter writer) {
    writer.writeLink("Close", actionId(CLOSE_ACTION));
  }

  /**
   * Shows the notification (hiding the shown one with the same id or group) or hides it.
   */
  public void setVisible(boolean visible) {
    if (visible == (popup != null)) {
      return;
    }
    if (!visible) {
      hiding = true;
      try {
        popup.close();
      } finally {
        hiding = false;
      }
      return;
    }

    for (Notification shown : new ArrayList<>(shownNotifications)) {
      if (shown.id.equals(id) || (group != null && shown.group == group)) {
        shown.setVisible(false);
      }
    }

    CellWriter writer = new CellWriter();
    if (message != null) {
      writer.write(message);
      writer.newLines(2);
    }
    render(writer);

    NotificationPopup shownPopup = new Popup(writer);
    popup = shownPopup;
    shownNotifications.add(this);
    shownPopup.open();
    if (timeout > 0) {
      host.getShell().getDisplay().timerExec(timeout * 1000, () -> {
        if (popup == shownPopup) {
          close();
        }
      });
    }
  }

  private final class Popup extends NotificationPopup {
    @NotNull
    private final CellWriter content;

    Popup(@NotNull CellWriter content) {
      super(host.getShell(), closeable);
      this.content = content;
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite panel) {
      Composite composite = ControlFactory.createThemedPanel(panel);
      Label icon = new Label(composite, SWT.NONE);
      icon.setImage(panel.getDisplay().getSystemImage(severity.systemImage));

      StyledText text = new StyledText(composite, SWT.READ_ONLY | SWT.WRAP | SWT.NO_FOCUS);
      text.setText(content.getText().stripTrailing());
      text.setBackground(panel.getBackground());
      text.setForeground(panel.getForeground());
      StyleRange[] styles = content.getStyles();
      for (StyleRange style : styles) {
        if (style.data != null) {
          style.foreground = panel.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
        }
      }
      text.setStyleRanges(styles);
      text.addListener(SWT.MouseUp, event -> {
        String action = actionAt(text, new Point(event.x, event.y));
        if (event.button == 1 && action != null) {
          performAction(action);
        }
      });
      // a link to a web address has the link menu
      LinkHandler.addMenu(text, point -> {
        String action = actionAt(text, point);
        return action != null && action.contains("://") ? action : null;
      });
      int width = TEXT_COLUMNS * CompositeMetrics.getCharWidth(text);
      Layouts.setSizeOverride(text, text.computeSize(width, SWT.DEFAULT));

      LayoutBuilder g = LayoutBuilder.forComposite(composite);
      g.addColumn2();
      g.addColumn(Theme.getInstance().getSpacing() * CompositeMetrics.getScale(composite));
      int textColumn = g.addFillColumn();
      int row = g.addRow();
      g.addControlWithFlags(icon, row, 0, false, false, false, false);
      g.addControl(text, row, textColumn);
      return composite;
    }

    /** The action of the link at the point, or null. */
    @Nullable
    private String actionAt(@NotNull StyledText text, @NotNull Point point) {
      int offset = text.getOffsetAtPoint(point);
      StyleRange style = offset >= 0 ? text.getStyleRangeAtOffset(offset) : null;
      return style != null && style.data instanceof String ? (String)style.data : null;
    }

    @Override
    public void close() {
      super.close();
      popup = null;
      shownNotifications.remove(Notification.this);
      if (!hiding) {
        // the user's close button
        handleClose();
      }
    }
  }
}
