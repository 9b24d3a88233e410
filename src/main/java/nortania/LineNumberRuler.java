/*
 * Paints the line-number gutter of a DiffStyledText. It draws the gutter background and a
 * separator column, then the line numbers and the highlight for one chosen line. It also draws
 * one-pixel boundary rows whose colors come from LineColors. Until setLineNumbers supplies
 * contents, only the background is painted and computeWidth returns zero. setHighlightedLine
 * repaints only the gutter strip.
 */
package nortania;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

final class LineNumberRuler {

  private final LineColors colorProvider;
  private final DiffStyledText editor;
  private final ColorPalette colors;
  @Nullable private DiffContent lineNumbers;
  private final int digitPadding;
  private int highlightedLine = -1;

  public LineNumberRuler(final LineColors colorProvider,
                          final DiffStyledText editor,
                          final ColorPalette colors) {
    this.colorProvider = colorProvider;
    this.editor = editor;
    this.colors = colors;
    // This offset of five character widths sets where numbers start from the gutter's right edge;
    // computeWidth also adds it on both sides.
    digitPadding = 5 * CompositeMetrics.getCharWidth(this.editor);
  }

  public void setLineNumbers(@Nullable DiffContent contents) {
    lineNumbers = contents;
  }

  public void paintRuler(final Event event) {
    int gutterWidth = editor.getLeftMargin();
    int line = editor.getLineIndex(event.y);
    int totalLines = editor.getLineCount();
    int eventBottom = event.y + event.height;

    // The gutter's last pixel column gets the parent background as a separator. The rest gets the
    // gutter background, which is skipped when the margin is a single pixel.
    if (gutterWidth > 0) {
      if (gutterWidth > 1) {
        event.gc.setBackground(colors.getGutterBackground());
        event.gc.fillRectangle(0, event.y, gutterWidth - 1, event.height);
      }
      event.gc.setBackground(colors.getParentBackground(editor.getParent()));
      event.gc.fillRectangle(gutterWidth - 1, event.y, 1, event.height);
    }

    if (lineNumbers == null) return;

    // Only lines present both in the editor and in the contents are numbered.
    int lineCount = Math.min(totalLines, lineNumbers.getCount());

    event.gc.setForeground(colors.getLineNumberForeground());

    for (int i = line; i < lineCount; i++) {
      final int y = editor.getLinePixel(i);
      if (y >= eventBottom) break;

      if (i == highlightedLine) {
        LineHighlighter.paintHighlight(i, y, gutterWidth - 1, editor, colors, event.gc);
      }

      // A negative range end means the line shows no number; otherwise the number is one-based, so
      // a range end of 41 prints 42.
      int rangeEnd = lineNumbers.getRangeEnd(i);
      if (rangeEnd >= 0) {
        CompositeMetrics.drawText(String.valueOf(rangeEnd + 1), gutterWidth - digitPadding, y,
                                  event.gc);
      }
    }

    // A line's before color fills its own top pixel row. Its after color fills the row just above
    // the next line's top (y - 1). The fill comes before the break test, so the last painted line
    // still gets its after row.
    Color c = null;
    for (int i = line; i < lineCount; i++) {
      final int y = editor.getLinePixel(i);
      if (c != null) {
        event.gc.setBackground(c);
        event.gc.fillRectangle(0, y - 1, gutterWidth, 1);
      }
      if (y >= eventBottom) break;
      c = colorProvider.beforeColor(i, false);
      if (c != null) {
        event.gc.setBackground(c);
        event.gc.fillRectangle(0, y, gutterWidth, 1);
      }
      c = colorProvider.afterColor(i, false);
    }
  }

  public int computeWidth() {
    if (lineNumbers == null) return 0;

    // The width follows the largest range end plus one: a maximum of 998 gives 999, which is three
    // digits.
    int lineCount = lineNumbers.getCount();
    int maxNumber = 0;
    for (int i = 0; i < lineCount; i++) {
      maxNumber = Math.max(maxNumber, lineNumbers.getRangeEnd(i));
    }
    maxNumber++;

    final GC gc = new GC(editor);
    try {
      // Measuring the ten digits on separate lines gives the width of the widest digit. That width
      // is multiplied by the digit count, and padding is added on both sides.
      return gc.textExtent("0\n1\n2\n3\n4\n5\n6\n7\n8\n9").x *
             String.valueOf(maxNumber).length() + 2 * digitPadding;
    } finally {
      gc.dispose();
    }
  }

  public void setHighlightedLine(final int offset) {
    // Setting the same line again does nothing. Otherwise the whole gutter strip is repainted,
    // which clears the old highlight and draws the new one.
    if (offset == highlightedLine) return;

    highlightedLine = offset;

    int gutterWidth = editor.getLeftMargin();
    int height = editor.getSize().y;
    editor.redraw(0, 0, gutterWidth, height, false);
  }
}
