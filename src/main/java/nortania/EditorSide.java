/*
 * Adapts one DiffPane's StyledText to the SyncedPane contract, so a scroll synchronizer can read
 * its geometry, convert lines to pixels and find the change covering a line. Geometry calls read
 * directly from the text widget. Change lookups go through a SyncMap and ComparisonPane that the
 * owning panel assigns to lineMap and lineSource after construction, so those must be set before
 * hasChanges, previousChange, changeAtLine or changesAt run. The pane's isLeftSide picks which
 * half of each Range applies, and only scrolls that really move the pane are reported through
 * onChange.
 */
package nortania;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EditorSide implements SyncedPane {
  @NotNull
  final DiffPane diff;
  /**
   * Called with this side after a scroll has moved the pane.
   */
  private final Consumer onChange;
  final StyledText textView;
  SyncMap lineMap;
  ComparisonPane lineSource;

  public EditorSide(DiffPane diff, Consumer onChange) {
    this.textView = diff.getTextView();
    this.diff = diff;
    this.onChange = onChange;
  }

  @Override
  public Rectangle getClientArea() {
    return this.textView.getClientArea();
  }

  @Override
  public int getLineHeight() {
    return this.textView.getLineHeight();
  }

  @Override
  public boolean isVisible() {
    return this.textView.isVisible();
  }

  @Override
  public int getTopPixel() {
    return this.textView.getTopPixel();
  }

  @Override
  public int getMaxScroll() {
    // Content height is line count times line height plus spacing, minus the visible height,
    // clamped at zero; e.g. 100 lines of 15+1 pixels in a 400-pixel area gives 1200.
    return Math.max(0, this.textView.getLineCount() * (this.textView.getLineHeight() + this.textView.getLineSpacing()) - this.textView.getClientArea().height);
  }

  @Override
  public int pixelsForLines(int lines, boolean relative) {
    int pixels = lines > 0 ? lines * this.lineStep(0, true) : 0;
    if (relative) {
      // Relative results become offsets from the current top of the view.
      pixels -= this.textView.getTopPixel();
    }

    return pixels;
  }

  @Override
  public int lineStep(int line, boolean withSpacing) {
    return this.textView.getLineHeight() + (withSpacing ? this.textView.getLineSpacing() : 0);
  }

  @Override
  public void onScrolled(int topPixel) {
    // setTopPixel returning false means the pane did not move, so no one is notified.
    if (!this.diff.setTopPixel(topPixel)) {
      return;
    }

    this.onChange.accept(this);
  }

  @Override
  @Nullable
  public Integer lineToOffset(int offset) {
    int lineCount = this.textView.getLineCount();
    // Maps a character offset to its line index, returning null only when that index reaches the
    // line count.
    int lineIndex = this.textView.getLineIndex(offset);
    if (lineIndex >= lineCount) {
      return null;
    } else {
      return lineIndex;
    }
  }

  public Integer startLine(Range change) {
    return change.getStart(this.diff.isLeftSide());
  }

  public Integer endLine(Range change) {
    return change.getEnd(this.diff.isLeftSide());
  }

  @Override
  public boolean hasChanges() {
    // Reads the shared map, so it reflects the last input given to the panel.
    return this.lineMap.lineList.size() > 0;
  }

  @Nullable
  public Range previousChange(Range change) {
    int index;
    Range previous;
    // A null change is only expected for an empty document, which the assertion checks.
    if (change == null) {
      Assertions.assertTrue(this.diff.getTextView().getText().equals(""));
      return null;
    }

    index = this.lineMap.lineList.indexOf(change);
    // The change must be one of this map's ranges.
    Assertions.assertTrue(index >= 0);
    if (index < 1) {
      return null;
    }

    previous = (Range)this.lineMap.lineList.get(index - 1);
    // The preceding range is returned only when it has zero length on this side; otherwise, and
    // for the first range, the result is null.
    return previous.getLength(this.diff.isLeftSide()) != 0 ? null : previous;
  }

  @Override
  @Nullable
  public Range changeAtLine(int line) {
    // Direct array lookup, so line must lie within this side's line count from the SyncMap.
    return this.diff.isLeftSide() ? this.lineMap.leftChanges[line] : this.lineMap.rightChanges[line];
  }

  @Nullable
  public List changesAt(int line) {
    return this.getLineSource().getItemList(line);
  }

  private DiffContent getLineSource() {
    return this.lineSource.getView(this.diff.isLeftSide());
  }

  @Override
  @Nullable
  public Object previousChangeObj(Object change) {
    return this.previousChange((Range)change);
  }

  @Override
  public Integer endLineObj(Object change) {
    return this.endLine((Range)change);
  }

  @Override
  public Integer startLineObj(Object change) {
    return this.startLine((Range)change);
  }
}
