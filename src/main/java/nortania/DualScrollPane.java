/*
 * Places two ZoomableImageView panes side by side in a FillLayout with a one-pixel gap between
 * them. A Paint listener fills that gap with the parent background. One shared wheel listener
 * applies each zoom step to both panes, so the two zoom together. setImages and clearImages hand
 * images straight to the panes.
 */
package nortania;

import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

public final class DualScrollPane {

  private final Composite container;
  private final ZoomableImageView leftPane;
  private final ZoomableImageView rightPane;

  public DualScrollPane(final ColorPalette palette, final Composite parent) {
    container = new Composite(parent, SWT.NO_FOCUS | SWT.NO_BACKGROUND);

    FillLayout layout = new FillLayout();
    layout.spacing = 1;
    container.setLayout(layout);
    leftPane = new ZoomableImageView(container);

    rightPane = new ZoomableImageView(container);

    container.addListener(SWT.Paint, new Listener() {
      public void handleEvent(final Event event) {
        // The gap sits just right of the first child, so that child's width x marks the one-pixel
        // column to fill over the child's full height.
        Point size = container.getChildren()[0].getSize();
        event.gc.setBackground(palette.getParentBackground(container));
        event.gc.fillRectangle(size.x, 0, 1, size.y);
      }
    });

    final IntConsumer zoomListener = new IntConsumer() {
      public void accept(final int i) {
        // The step is added to the left pane's zoom and the result goes to both panes, so the
        // right pane follows the left even if the two levels differed.
        int zoom = leftPane.getZoom() + i;
        leftPane.setZoom(zoom);
        rightPane.setZoom(zoom);
      }
    };

    leftPane.addWheelListener(zoomListener);
    rightPane.addWheelListener(zoomListener);
  }

  public Control getControl() {
    return container;
  }

  public void setImages(@NotNull final ImagePair images) {
    leftPane.setImage(images.leftImage);
    rightPane.setImage(images.rightImage);
  }

  public void clearImages() {
    leftPane.setImage((ImageFingerprint)null);
    rightPane.setImage((ImageFingerprint)null);
  }
}
