/*
 * Shows one image in a scrollable canvas at power-of-two zoom levels over a checkerboard backdrop.
 * setImage swaps the displayed image, but keeps the current one when the new fingerprint is equal.
 * Any actual change resets zoom to zero. Scroll bars are recomputed on resize, on image change and
 * on zoom. A new position keeps the point under the pointer, or the view's centre, at the same
 * fraction of the image. The canvas owns the created image and the checker tile and disposes both
 * when it is itself disposed.
 */
package nortania;

import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZoomableImageView {

  private final Composite canvas;
  /**
   * A 32-pixel square holding a one-pixel checker pattern, which paintTiles stretches when
   * drawing.
   */
  private final Image checkerTile;

  @Nullable private Image scaledImage;
  @Nullable private ImageFingerprint source;

  // base-2 logarithm of the scaling factor for rendering
  private int zoom;

  public ZoomableImageView(final Composite parent) {
    canvas = new Composite(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.NO_FOCUS | SWT.DOUBLE_BUFFERED);

    final Display display = canvas.getDisplay();

    // Moving either scroll bar only triggers a repaint; paintImage reads the current offsets back
    // from the bars.
    canvas.getHorizontalBar().addListener(SWT.Selection, new Listener() {
      public void handleEvent(final Event event) {
        canvas.redraw();
      }
    });

    canvas.getVerticalBar().addListener(SWT.Selection, new Listener() {
      public void handleEvent(final Event event) {
        canvas.redraw();
      }
    });

    // No image exists yet at this point, so both bars get their empty settings.
    updateScrollBars();

    checkerTile = createCheckerTile(32, display);

    canvas.addListener(SWT.Dispose, new Listener() {
      public void handleEvent(final Event event) {
        // Passing null disposes the scaled image before the canvas goes away.
        updateImage(null, false);
        checkerTile.dispose();
      }
    });

    canvas.addListener(SWT.Paint, new Listener() {
      public void handleEvent(final Event event) {
        paintImage(event);
      }
    });

    canvas.addListener(SWT.Resize, new Listener() {
      public void handleEvent(final Event event) {
        updateScrollBars();
      }
    });
  }

  /**
   * The parameter may be null.
   */
  public void setImage(@Nullable final ImageFingerprint fingerprint) {
    updateImage(fingerprint, true);
  }

  public void addWheelListener(final IntConsumer delta) {
    canvas.addListener(SWT.MouseVerticalWheel, new Listener() {
      public void handleEvent(final Event event) {
        // Zoom responds only when the primary modifier is held with no other modifier. Each wheel
        // event is one step up or down, whatever its count.
        if ((event.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1) {
          delta.accept(event.count > 0 ? 1 : -1);
        }
      }
    });
  }

  public int getZoom() {
    return zoom;
  }

  public void setZoom(final int newZoom) {
    // The level is bounded through Ranges.clamp with 0 and 10. A result equal to the current level
    // skips recomputing and redrawing.
    int zoom = Ranges.clamp(0, newZoom, 10);

    if (zoom == this.zoom) return;
    this.zoom = zoom;

    updateScrollBars();
    canvas.redraw();
  }

  private void updateImage(@Nullable final ImageFingerprint newSource, boolean redraw) {
    if (canvas.isDisposed()) return;
    // Returns early when there is nothing to clear, or when an equal fingerprint is already shown;
    // both cases keep the current zoom and scroll position.
    if (newSource == null && scaledImage == null) return;
    if (newSource != null && scaledImage != null && newSource.equals(this.source)) return;

    // The old image is disposed before a new one is created, so at most one scaled image is held.
    if (scaledImage != null) {
      scaledImage.dispose();
      scaledImage = null;
      source = null;
    }

    if (newSource != null) {
      scaledImage = newSource.createImage(canvas.getDisplay());
      source = newSource;
    }

    updateScrollBars();

    // Every new or cleared image starts at zoom 0, which is scale 1.
    zoom = 0;
    if (redraw) {
      canvas.redraw();
    }
  }

  @SuppressWarnings({"SuspiciousNameCombination"})
  private void updateScrollBars() {
    final ScrollBar hBar = canvas.getHorizontalBar();
    final ScrollBar vBar = canvas.getVerticalBar();

    if (scaledImage == null) {
      hBar.setValues(0, 0, 0, 1, 1, 1);
      vBar.setValues(0, 0, 0, 1, 1, 1);
      return;
    }

    final Point size = scaledSize(scaledImage.getBounds());
    final Rectangle clientArea = canvas.getClientArea();
    // Increments come from the shorter client side. A 400x300 area gives a step of 300, so the
    // arrows move 37 pixels and a page moves 150.
    final int step = Math.min(clientArea.width, clientArea.height);
    final int stepIncrement = Math.max(1, step / 8);
    final int pageIncrement = Math.max(1, step / 2);

    // The mouse pointer, in canvas coordinates, serves as the zoom anchor on each axis where it
    // lies inside the client area.
    final Point cursor = canvas.toControl(canvas.getDisplay().getCursorLocation());

    configureBar(hBar, cursor.x, clientArea.width, size.x, stepIncrement, pageIncrement);
    configureBar(vBar, cursor.y, clientArea.height, size.y, stepIncrement, pageIncrement);
  }

  private void configureBar(final ScrollBar bar, final int cursor, final int clientSize,
                            final int imageSize, final int stepIncrement, final int pageIncrement) {
    // The bar spans the scaled image size, and its thumb equals the visible size. The new
    // selection is computed from the bar's old settings before they are replaced.
    bar.setValues(computeScrollPosition(cursor, clientSize, imageSize, bar), 0, imageSize, clientSize, stepIncrement, pageIncrement);
  }

  private int computeScrollPosition(final int cursor, final int clientSize,
                                    final int imageSize, final ScrollBar bar) {
    final int anchor = cursor >= 0 && cursor < clientSize ? cursor : clientSize / 2;
    final int barValue = bar.getSelection();
    final int barMax = bar.getMaximum();
    // A zero maximum gives position 0, since there is no earlier extent to take a fraction of.
    if (barMax == 0) return 0;
    int margin = 0;
    if (barMax < clientSize) {
      margin = (clientSize - barMax) / 2;
    }

    // Example: old maximum 1000, selection 200, anchor 150 and new size 2000. The anchor sat at 35
    // percent of the image, so the new selection is 700 - 150 = 550. A fraction outside 0..1 falls
    // back to the middle.
    double percent = (double)(barValue + margin + anchor) / barMax;
    if (percent < 0 || percent > 1) {
      percent = 0.5f;
    }
    return (int)(percent * imageSize - anchor);
  }

  private void paintImage(final Event event) {
    if (scaledImage == null) return;

    final Rectangle imageSize = scaledImage.getBounds();
    final Point scaledSize = scaledSize(imageSize);

    final Rectangle clientArea = canvas.getClientArea();
    final int startX = computeOffset(canvas.getHorizontalBar(), clientArea.width, scaledSize.x);
    final int startY = computeOffset(canvas.getVerticalBar(), clientArea.height, scaledSize.y);

    final GC gc = event.gc;

    // Each one-pixel checker cell is stretched to three character widths, so the squares scale
    // with the font.
    int tileSize = CompositeMetrics.getCharWidth(canvas) * 3;

    // Tiles are drawn first, clipped to the image rectangle, and the image is drawn over them, so
    // transparent areas show the checkerboard.
    paintTiles(-startX, -startY, scaledSize.x, scaledSize.y, gc, tileSize);

    gc.drawImage(scaledImage,
                 0, 0, imageSize.width, imageSize.height,
                 -startX, -startY, scaledSize.x, scaledSize.y);
  }

  private Point scaledSize(final Rectangle rect) {
    final int MAX_SIZE = 16383;

    // The scale is 2 to the power of zoom, capped so neither side exceeds 16383 pixels. For a
    // 1000-pixel-wide image the cap is 16, so zoom 5 (32x) renders at 16x.
    final int maxScale = MAX_SIZE / Math.max(rect.width, rect.height);
    final int scale = Math.min(1 << zoom, maxScale);

    final int width = rect.width * scale;
    final int height = rect.height * scale;
    return new Point(width, height);
  }

  private int computeOffset(final ScrollBar bar, final int clientSize, final int imageSize) {
    // An image no larger than the view gets a negative offset that centres it: a 200-wide image in
    // a 500-wide view gives -150, so drawing starts at x 150. Only a larger image uses the bar's
    // selection.
    if (imageSize <= clientSize) return (imageSize - clientSize) / 2;
    return bar.getSelection();
  }

  private void paintTiles(final int startX, final int startY, final int width, final int height,
                          final GC gc, final int factor) {
    final int tileWidth = checkerTile.getBounds().width;
    final int checkerSize = tileWidth * factor;
    // A zero or negative size would stop the loops from advancing, so nothing is drawn in that
    // case.
    if (checkerSize < 1) return;
    gc.setClipping(startX, startY, width, height);
    for (int y = 0; y < height; y += checkerSize)
      for (int x = 0; x < width; x += checkerSize) {
        gc.drawImage(checkerTile,
                     0, 0, tileWidth, tileWidth,
                     startX + x, startY + y, checkerSize, checkerSize);
      }
  }

  @NotNull
  private static Image createCheckerTile(final int size, final Display display) {
    final Image checkerTile = new Image(display, size, size);
    {
      final GC gc = new GC(checkerTile);

      try {
        // The cells where x + y is even are filled with a blend of the GC's default background and
        // foreground at factor 0.2; the other cells are left untouched.
        gc.setBackground(ColorUtil.blend(gc.getBackground(), gc.getForeground(), 0.2).toColor());
        for (int y = 0; y < size; y++)
          for (int x = 0; x < size; x++) {
            if ((x + y) % 2 == 0) {
              gc.fillRectangle(x, y, 1, 1);
            }
          }
      }
      finally {
        // The finally block releases the GC even if filling throws.
        gc.dispose();
      }
    }
    return checkerTile;
  }
}
