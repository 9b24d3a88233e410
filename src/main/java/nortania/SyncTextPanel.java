/*
 * Builds a two-pane comparison view with a link bar between the panes and keeps scrolling, caret
 * and change navigation in step. createControl wires two EditorSide adapters into a
 * ScrollSynchronizer and registers callbacks for overview clicks, linked scrolling and focus.
 * setInput rebuilds the shared SyncMap from a ComparisonPane's ranges and hands it to both sides
 * and the synchronizer. leftFocused records which pane last gained focus, and navigation, caret
 * moves and change application act on that side. Most public methods assert that the stored input
 * is still the object inputSupplier returns.
 */
package nortania;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel that shows two text panes side by side and keeps their scrolling and caret in sync.
 */
abstract class SyncTextPanel extends SyncComponent {
  /**
   * Key searched for in a side's content to find where the caret belongs.
   */
  static final SourceKey caretKey = new SourceKey("caret");

  private final PanelColors colors;
  @NotNull
  private final Supplier inputSupplier;
  private ScrollSynchronizer scroller;
  private ScrollLinkBar scrollBar;
  private EditorSide leftSide;
  private EditorSide rightSide;
  private SyncMap lines;
  private ComparisonPane input;
  /**
   * Set by the focus-gained actions; it starts false, so the right side is active until the left
   * pane gains focus.
   */
  private boolean leftFocused;

  protected abstract Triple createPanes(Composite parent);

  protected SyncTextPanel(boolean visible, @NotNull PanelColors colors, @NotNull Supplier inputSupplier) {
    super(visible, false, colors);
    this.colors = colors;
    this.inputSupplier = inputSupplier;
  }

  @Override
  protected Control createControl(Composite parent) {
    Composite panel = ControlFactory.createThemedPanel(parent);
    Triple panes = this.createPanes(panel);
    // The Triple is read as left pane, link bar, right pane, and each must be non-null.
    DiffPane leftPane = (DiffPane)Assertions.assertNotNull(panes.first);
    this.scrollBar = (ScrollLinkBar)Assertions.assertNotNull(panes.second);
    DiffPane rightPane = (DiffPane)Assertions.assertNotNull(panes.third);
    // Both sides refresh the link bar whenever a scroll has moved them.
    this.leftSide = new EditorSide(leftPane, (side) -> {
      this.scrollBar.update();
    });
    this.rightSide = new EditorSide(rightPane, (side) -> {
      this.scrollBar.update();
    });
    this.scroller = new ScrollSynchronizer(this, Arrays.asList(new SyncedPane[]{this.leftSide, this.rightSide}));
    LayoutBuilder layout = LayoutBuilder.forComposite(panel);
    layout.addFillRow();
    // Columns run left to right: left line-state control, left text, link bar, right text, right
    // line-state control, with only the two text columns filling.
    layout.addControl(leftPane.refreshLineState(), 0, layout.addColumn2());
    layout.addColumn(1);
    layout.addControl(leftPane.updateCaretVisibility(), 0, layout.addFillColumn());
    layout.addColumn(1);
    layout.addControl(this.scrollBar, 0, layout.addColumn2());
    layout.addColumn(1);
    layout.addControl(rightPane.updateCaretVisibility(), 0, layout.addFillColumn());
    layout.addColumn(1);
    layout.addControl(rightPane.refreshLineState(), 0, layout.addColumn2());
    Layouts.apply(panel);
    // 9 = SWT.Paint
    panel.addListener(9, (event) -> {
      Point size = panel.getSize();
      event.gc.setBackground(this.colors.getParentBackground(panel));
      event.gc.fillRectangle(0, 0, size.x, size.y);
    });
    CompositeMetrics.addWheelListener(this.scrollBar, (event) -> {
      // The wheel over the link bar jumps between changes instead of scrolling; a negative count
      // moves forward, and doit is cleared so no default handling follows.
      this.navigate(event.count < 0);
      event.doit = false;
    });
    // Clicking a change on a pane's overview applies it from that pane's side.
    leftPane.setOverviewData((change) -> {
      this.applyChangeTo(this.leftSide, (Range) change);
    });
    rightPane.setOverviewData((change) -> {
      this.applyChangeTo(this.rightSide, (Range) change);
    });
    leftPane.linkScroll(rightPane, () -> {
      this.scrollTo(true);
    });
    rightPane.linkScroll(leftPane, () -> {
      this.scrollTo(false);
    });
    leftPane.setFocusGainedAction(() -> {
      this.leftFocused = true;
    });
    rightPane.setFocusGainedAction(() -> {
      this.leftFocused = false;
    });
    // Holds whatever setInput last stored, which is null before any non-null input.
    this.leftSide.lineMap = this.lines;
    this.rightSide.lineMap = this.lines;
    this.leftSide.lineSource = this.input;
    this.rightSide.lineSource = this.input;
    return panel;
  }

  public void initialize(Composite parent) {
    // The input check runs before the control is created.
    this.checkInputCurrent();
    this.create(parent);
    this.addPanelListener((event) -> {
      // 13 = SWT.Selection, 11 = SWT.Resize
      if (event.type == 13) {
        // Selection and resize events on the panel are passed on to the synchronizer.
        this.scroller.onSelection();
      } else if (event.type == 11) {
        this.scroller.onResize();
      }

    });
  }

  public void setInput(@Nullable ComparisonPane newInput) {
    if (newInput == null) {
      // A null input gives an empty map; the sides and the synchronizer keep the values they
      // already had.
      this.lines = new SyncMap(0, 0);
      this.input = null;
    } else {
      DiffContent leftContent = newInput.getView(true);
      DiffContent rightContent = newInput.getView(false);
      List items = newInput.getItems(false);
      this.lines = new SyncMap(leftContent.getCount(), rightContent.getCount());
      this.lines.lineList.addAll(items);
      this.input = newInput;

      for (Range item : (List<Range>) items) {
        fillRange(this.lines.leftChanges, item, true);
        fillRange(this.lines.rightChanges, item, false);
      }

      this.leftSide.lineMap = this.lines;
      this.rightSide.lineMap = this.lines;
      this.leftSide.lineSource = this.input;
      this.rightSide.lineSource = this.input;
      // Ranges must tile both sides in order before they reach the synchronizer.
      checkRanges(this.lines.lineList);
      // Each range is passed paired with itself.
      this.scroller.setRanges(true, ((List<Range>) this.lines.lineList).stream().map((line) -> {
        return new Range[]{line, line};
      }).collect(Collectors.toList()).iterator());
    }
  }

  public void moveCaret(@Nullable Integer lineOffset, @Nullable Integer columnOffset) {
    this.checkInputCurrent();
    if (input == null) {
      return;
    }

    EditorSide active = this.activeSide();
    // A negative result means the caret key is absent, and the caret goes to the first range whose
    // kind is not unchanged.
    int offset = this.input.getView(leftFocused).indexOf(caretKey);
    if (offset >= 0) {
      List<Range> list = active.changesAt(offset);
      active.diff.revealLine(offset, lineOffset, columnOffset, list);
    } else {
      for (Range change : (List<Range>) lines.lineList) {
        if (change.getKind() != ChangeKind.unchanged) {
          this.applyChangeTo(active, change);
          break;
        }
      }
    }
    // Brings the other pane in line with the focused one.
    this.scrollTo(this.leftFocused);
  }

  public boolean navigate(boolean forward) {
    this.checkInputCurrent();
    EditorSide side = this.activeSide();
    // A negative caret line means there is no caret, so nothing moves.
    int firstLine = side.diff.getCaretLine();
    if (firstLine < 0) {
      return false;
    }

    Range nextChange = null;
    if (forward) {
      // Forward picks the first changed range starting strictly after the caret line on the
      // focused side; e.g. with the caret on 10 and starts 8, 10, 15, it picks 15.
      for (Range line : (List<Range>) lines.lineList) {
        if (line.getKind() == ChangeKind.unchanged) {
          continue;
        }
        if (line.getStart(this.leftFocused) > firstLine) {
          nextChange = line;
          break;
        }
      }
    } else {
      // Backward keeps the last changed range starting before the caret line, stopping at the
      // first one that starts at or after it.
      for (Range line : (List<Range>) lines.lineList) {
        if (line.getKind() != ChangeKind.unchanged) {
          if (line.getStart(this.leftFocused) >= firstLine) {
            break;
          }
          nextChange = line;
        }
      }
    }
    if (nextChange == null) {
      return false;
    }

    return this.applyChange(nextChange);
  }

  /**
   * Returns true only if either pane's top pixel or the active caret offset changed, so navigate
   * reports false when applying the change moved nothing.
   */
  public boolean applyChange(Range change) {
    EditorSide active = this.activeSide();
    EditorSide target = active;
    // A range that is empty on the focused side is shown from the other side, where it has lines.
    if (change.getLength(this.leftFocused) == 0) {
      target = this.leftFocused ? this.rightSide : this.leftSide;
    }

    int leftTop = this.leftSide.textView.getTopPixel();
    int rightTop = this.rightSide.textView.getTopPixel();
    int caretOffset = active.textView.getCaretOffset();
    this.applyChangeTo(target, change);
    return this.leftSide.textView.getTopPixel() != leftTop || this.rightSide.textView.getTopPixel() != rightTop || active.textView.getCaretOffset() != caretOffset;
  }

  public void focusPane() {
    this.checkInputCurrent();
    if (this.leftFocused) {
      this.leftSide.textView.setFocus();
    } else {
      this.rightSide.textView.setFocus();
    }
  }

  public boolean isLeftFocused() {
    return this.leftFocused;
  }

  public void scrollTo(boolean left) {
    this.checkInputCurrent();
    EditorSide side = left ? this.leftSide : this.rightSide;
    int topPixel = side.textView.getTopPixel();
    if (left) {
      this.scrollBar.setLeftTopPixel(topPixel);
    } else {
      this.scrollBar.setRightTopPixel(topPixel);
    }
    this.scroller.syncFrom(side);
  }

  public TextViewBase getInput() {
    return activeSide().diff;
  }

  private EditorSide activeSide() {
    return this.leftFocused ? this.leftSide : this.rightSide;
  }

  private void applyChangeTo(EditorSide side, Range change) {
    // targetLeft is true when side is the left pane, so start is on side's own lines and
    // otherStart on the opposite pane's.
    EditorSide targetSide = side == this.leftSide ? this.rightSide : this.leftSide;
    boolean targetLeft = side == this.leftSide;
    int start = change.getStart(targetLeft);
    int otherStart = change.getStart(!targetLeft);
    List<Range> changes = side.changesAt(start);
    // The other pane is resynced only when revealLine reports a move.
    if (side.diff.revealLine(start, null, null, changes)) {
      this.scrollTo(targetLeft);
    }
    // The opposite pane's caret always goes to the change's start on its own side.
    targetSide.diff.setCaretToLine(otherStart);
  }

  private void checkInputCurrent() {
    // Compares identity, so an equal but different ComparisonPane fails.
    Assertions.assertTrue(this.input == this.inputSupplier.get());
  }

  private static void fillRange(Range[] target, Range range, boolean left) {
    // Covers start inclusive to end exclusive, so a range empty on this side fills nothing.
    for (int line = range.getStart(left); line < range.getEnd(left); ++line) {
      target[line] = range;
    }
  }

  /**
   * Each range must start where the previous one ended on both sides and be non-empty on at least
   * one side; e.g. (0-3, 0-2) then (3-3, 2-5) passes, while a second range starting at left 4
   * fails.
   */
  private static void checkRanges(List ranges) {
    int lastLeft = 0;
    int lastRight = 0;
    for (Range range : (List<Range>) ranges) {
      int left = range.getLeft();
      int leftTo = range.getLeftTo();
      int right = range.getRight();
      int rightTo = range.getRightTo();
      Assertions.assertTrue(left == lastLeft, "left == lastLeft");
      Assertions.assertTrue(leftTo > left || leftTo == left && rightTo > right, "leftTo > left || leftTo == left && rightTo > right");
      Assertions.assertTrue(right == lastRight, "right == lastRight");
      Assertions.assertTrue(rightTo > right || rightTo == right && leftTo > left, "rightTo > right || rightTo == right && leftTo > left");
      lastLeft = leftTo;
      lastRight = rightTo;
    }

  }
}
