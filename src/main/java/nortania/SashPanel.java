/*
 * A composite that arranges its non-sash children in a row or column with draggable sashes between
 * them, with sizing done by a separate layout object. The constructor derives the sash
 * orientation, the reverse of the panel's, from the style bits. setControlList records the control
 * order and grows or shrinks the sash list to one fewer than the number of controls. Each sash's
 * Selection event goes to the layout's sash-move handling, and each control's size is stored as
 * its layout data.
 */
package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SashPanel extends Composite {
  /**
   * Sash thickness scales with the parent's metrics; for example, a scale of 2 gives 6.
   */
  public static int getSashSize(Composite parent) {
    return 3 * CompositeMetrics.getScale(parent);
  }

  private final List controls = new ArrayList();
  private final List sashes = new ArrayList();
  private final SashPanelLayout layout = new SashPanelLayout();
  private final Listener sashListener;
  @Nullable private Control selectedControl;
  private int sashStyle;
  private Color sashColor;

  public SashPanel(Composite parent, int style) {
    super(parent, computeStyle(style));
    setLayout(layout);
    // The sashes run across the panel's orientation.
    sashStyle = (style & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
    if ((style & SWT.BORDER) != 0) sashStyle |= SWT.BORDER;
    if ((style & SWT.SMOOTH) != 0) sashStyle |= SWT.SMOOTH;
    // On Linux the layout is told not to redraw while a sash is being dragged.
    final boolean dragRedraw = !Platform.isLinux();
    sashListener = event -> layout.handleSashMoved(event, this, dragRedraw);
  }

  public String toString() {
    return ((getOrientation() == SWT.HORIZONTAL) ? "horizontal" : "vertical") + " sash";
  }

  public int getOrientation() {
    // Inverts the sash style: vertical sashes mean the panel lays its controls out horizontally,
    // and the other way round.
    return (sashStyle & SWT.VERTICAL) != 0 ? SWT.HORIZONTAL : SWT.VERTICAL;
  }

  public int getControlWeight(@NotNull Control control) {
    Assertions.assertTrue(getControlList(false).contains(control));
    return SashPanelLayout.getSize(control);
  }

  public void setControlSize(@NotNull Control control, int size) {
    Assertions.assertTrue(size >= 0);
    Assertions.assertTrue(getControlList(false).contains(control));
    applyLayoutData(control, size);
  }

  public void refreshLayout() {
    // With no sashes there is nothing to drag, so the layout is simply run again.
    if (sashes.isEmpty()) {
      layout.relayout(this);
      return;
    }
    Sash sash = (Sash)sashes.get(0);
    Rectangle bounds = sash.getBounds();
    // Otherwise a synthetic event at the first sash's current position goes through the drag
    // handler with redraw off, so sizes are recomputed as if that sash had been moved to where it
    // already is.
    Event event = new Event();
    event.widget = sash;
    event.x = bounds.x;
    event.y = bounds.y;
    layout.handleSashMoved(event, this, false);
  }

  List getControlList(boolean visibleOnly) {
    List result = new ArrayList();
    Control[] children = getChildren();
    for (int i = 0; i < children.length; i++) {
      Control child = children[i];
      if (child instanceof Sash) continue;
      // Sashes are children too and are skipped; hidden controls are kept only when visibleOnly is
      // false.
      if (visibleOnly && !child.getVisible()) continue;
      result.add(child);
    }
    return result;
  }

  List setControlList(@NotNull List newControls) {
    controls.clear();
    controls.addAll(newControls);
    // Zero or one control needs no sash and n controls need n - 1; for example, four controls need
    // three.
    int requiredSashCount = Math.max(0, newControls.size() - 1);
    // Iterating over an array copy lets disposed sashes be removed from the list during the loop.
    Sash[] sashArr = (Sash[])sashes.toArray(new Sash[0]);
    for (int i = 0; i < sashArr.length; i++) {
      Sash sash = sashArr[i];
      if (sash.isDisposed()) {
        sashes.remove(sash);
      }
    }
    // Surplus sashes are taken from the end of the list and disposed.
    while (sashes.size() > requiredSashCount) {
      Sash sash = (Sash)sashes.remove(sashes.size()-1);
      sash.dispose();
    }
    for (int i = sashes.size(); i < requiredSashCount; i++) {
      Sash sash = createSash();
      sashes.add(sash);
    }
    return getSashes();
  }

  List getUnmodifiableControls() {
    return Collections.unmodifiableList(controls);
  }

  List getSashes() {
    return Collections.unmodifiableList(sashes);
  }

  @Nullable
  public Control getSelectedControl() {
    return selectedControl;
  }

  private Sash createSash() {
    Sash sash = new Sash(this, sashStyle);
    // A new sash takes the panel's current tooltip and sash colour at the moment it is created.
    sash.setToolTipText(getToolTipText());
    sash.addListener(SWT.Selection, sashListener);
    sash.setBackground(sashColor);

    return sash;
  }

  private void applyLayoutData(Control control, int size) {
    // The size is stored as the control's layout data, boxed as an Integer.
    control.setLayoutData(size);
  }

  private static int computeStyle(int style) {
    // Only border and text-direction bits reach the composite itself, NO_BACKGROUND is always
    // added, and the orientation bits affect only the sashes.
    int widgetStyle = style & (SWT.BORDER | SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT);
    widgetStyle |= SWT.NO_BACKGROUND;
    return widgetStyle;
  }
}
