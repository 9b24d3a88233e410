package nortania;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.NotNull;

/**
 * Lays out the visible controls of a {@link SashPanel} side by side (or one above the other) with a sash between each
 * two. The layout data of a control is its size along the panel's orientation; the available space is shared in
 * proportion to these sizes.
 */
final class SashPanelLayout extends Layout {
  /** The size of a control that has none set. */
  private static final int DEFAULT_SIZE = 100;

  /**
   * Returns the size set for the control, or the default size.
   */
  static int getSize(@NotNull Control control) {
    Object data = control.getLayoutData();
    return data instanceof Integer ? (Integer)data : DEFAULT_SIZE;
  }

  @Override
  protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
    SashPanel panel = (SashPanel)composite;
    boolean horizontal = panel.getOrientation() == SWT.HORIZONTAL;
    List controls = panel.getControlList(true);
    int length = Math.max(0, controls.size() - 1) * SashPanel.getSashSize(panel);
    int breadth = 0;
    for (Object item : controls) {
      Point size = ((Control)item).computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
      length += horizontal ? size.x : size.y;
      breadth = Math.max(breadth, horizontal ? size.y : size.x);
    }
    Point result = horizontal ? new Point(length, breadth) : new Point(breadth, length);
    if (wHint != SWT.DEFAULT) result.x = wHint;
    if (hHint != SWT.DEFAULT) result.y = hHint;
    return result;
  }

  @Override
  protected void layout(Composite composite, boolean flushCache) {
    SashPanel panel = (SashPanel)composite;
    List controls = panel.getControlList(true);
    List sashes = panel.setControlList(controls);
    if (controls.isEmpty()) return;

    boolean horizontal = panel.getOrientation() == SWT.HORIZONTAL;
    Rectangle area = panel.getClientArea();
    int sashSize = SashPanel.getSashSize(panel);
    int available = Math.max(0, (horizontal ? area.width : area.height) - sashes.size() * sashSize);

    long total = 0;
    for (Object control : controls) {
      total += getSize((Control)control);
    }

    int position = horizontal ? area.x : area.y;
    int remaining = available;
    for (int i = 0; i < controls.size(); i++) {
      Control control = (Control)controls.get(i);
      int extent;
      if (i == controls.size() - 1) {
        extent = remaining;
      } else {
        extent = total > 0 ? (int)(available * getSize(control) / total) : available / controls.size();
        extent = Math.min(extent, remaining);
      }
      remaining -= extent;
      setBounds(control, horizontal, position, extent, area);
      position += extent;
      if (i < sashes.size()) {
        setBounds((Control)sashes.get(i), horizontal, position, sashSize, area);
        position += sashSize;
      }
    }
  }

  /**
   * Lays out the panel anew.
   */
  void relayout(@NotNull SashPanel panel) {
    panel.layout(true);
  }

  /**
   * Handles the move of a sash: the controls on both sides of it take the new sizes, within the space of the two.
   * While the sash is dragged, the controls are only laid out if [dragRedraw] is set; the event's position is kept
   * within the two controls in any case.
   */
  void handleSashMoved(@NotNull Event event, @NotNull SashPanel panel, boolean dragRedraw) {
    Sash sash = (Sash)event.widget;
    int index = panel.getSashes().indexOf(sash);
    List controls = panel.getUnmodifiableControls();
    if (index < 0 || index + 1 >= controls.size()) return;

    boolean horizontal = panel.getOrientation() == SWT.HORIZONTAL;
    Control before = (Control)controls.get(index);
    Control after = (Control)controls.get(index + 1);
    Rectangle beforeBounds = before.getBounds();
    Rectangle afterBounds = after.getBounds();
    Rectangle sashBounds = sash.getBounds();

    int start = horizontal ? beforeBounds.x : beforeBounds.y;
    int end = horizontal ? afterBounds.x + afterBounds.width : afterBounds.y + afterBounds.height;
    int sashSize = horizontal ? sashBounds.width : sashBounds.height;
    int sashPosition = Math.max(start, Math.min(horizontal ? event.x : event.y, end - sashSize));
    if (horizontal) {
      event.x = sashPosition;
    } else {
      event.y = sashPosition;
    }
    if (event.detail == SWT.DRAG && !dragRedraw) return;

    // keep the current sizes of all controls, then move the border between the two
    for (Object item : controls) {
      Control control = (Control)item;
      Rectangle bounds = control.getBounds();
      control.setLayoutData(horizontal ? bounds.width : bounds.height);
    }
    before.setLayoutData(sashPosition - start);
    after.setLayoutData(end - sashPosition - sashSize);
    panel.layout(false);
  }

  private static void setBounds(Control control, boolean horizontal, int position, int extent, Rectangle area) {
    if (horizontal) {
      control.setBounds(position, area.y, extent, area.height);
    } else {
      control.setBounds(area.x, position, area.width, extent);
    }
  }
}
