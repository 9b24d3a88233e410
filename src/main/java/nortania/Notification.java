package nortania;

import java.util.ArrayList;
import java.util.List;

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
 * beside the bold title, the message and the content the subclass renders. Clicking a link of the content calls
 * {@link #performAction} with the link's action. A notification replaces the shown one with the same id or group.
 * Call it on the UI thread.
 */
public abstract class Notification {
  /** The width of the text, in average characters. */
  private static final int TEXT_COLUMNS = 50;

  private static final List<Notification> shownNotifications = new ArrayList<>();

  @NotNull
  private final String id;
  @Nullable
  private final String title;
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

  /**
   * @param id identifies the notification; a notification with the same id replaces it.
   * @param title the bold first line, or null.
   * @param message the text below the title, or null.
   * @param group the group of notifications that replace each other, or null.
   * @param closeable whether the user can close it.
   * @param host where to show it.
   */
  protected Notification(@NotNull String id, @Nullable String title, @Nullable String message, @NotNull NotificationSeverity severity, @Nullable NotificationGroup group, boolean closeable, @NotNull NotificationsHost host) {
    this.id = id;
    this.title = title;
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
  }

  public void show() {
    setVisible(true);
  }

  /**
   * Shows the notification (hiding the shown one with the same id or group) or hides it.
   */
  public void setVisible(boolean visible) {
    if (visible == (popup != null)) {
      return;
    }
    if (!visible) {
      popup.close();
      return;
    }

    for (Notification shown : new ArrayList<>(shownNotifications)) {
      if (shown.id.equals(id) || (group != null && shown.group == group)) {
        shown.setVisible(false);
      }
    }

    CellWriter writer = new CellWriter();
    if (title != null) {
      writer.writeBold(title);
      writer.newLines(1);
    }
    if (message != null) {
      writer.write(message);
      writer.newLines(2);
    }
    render(writer);

    popup = new Popup(writer);
    shownNotifications.add(this);
    popup.open();
  }

  private final class Popup extends NotificationPopup {
    @NotNull
    private final CellWriter content;

    Popup(@NotNull CellWriter content) {
      super(host.getShell(), content.getText(), closeable);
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
        int offset = text.getOffsetAtPoint(new Point(event.x, event.y));
        StyleRange style = offset >= 0 ? text.getStyleRangeAtOffset(offset) : null;
        if (event.button == 1 && style != null && style.data instanceof String) {
          performAction((String)style.data);
        }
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

    @Override
    public void close() {
      super.close();
      popup = null;
      shownNotifications.remove(Notification.this);
    }
  }
}
