/*
 * Copies the lines of a change from one editor into the other, keeping the two views of a
 * comparison aligned. transfer and transferWithOffset choose source and target by fromLeft and go
 * on only when the target is editable, has a granularity other than NONE, has sync enabled, and
 * the source line mapper is not empty. applyTransfer first moves selection or focus as the
 * subclass's resolveFocus decides, then replaces the target lines with the source text and sets
 * the target range's length.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public abstract class SelectionSync {
  private final EditorView leftDoc;
  private final EditorView rightDoc;
  private final FocusTracker focusTracker;

  protected abstract FocusMode resolveFocus(SelectionRange selection);

  protected SelectionSync(@NotNull EditorView leftDoc, @NotNull EditorView rightDoc, @NotNull FocusTracker focusTracker) {
    this.leftDoc = leftDoc;
    this.rightDoc = rightDoc;
    this.focusTracker = focusTracker;
  }

  /**
   * Same as transferWithOffset with no line shift.
   */
  public final void transfer(@NotNull SelectionRange first, @NotNull SelectionRange second, boolean fromLeft) {
    this.transferWithOffset(first, second, fromLeft, 0);
  }

  /**
   * first is always the left range and second the right; fromLeft decides which one is the source.
   */
  public final void transferWithOffset(@NotNull SelectionRange first, @NotNull SelectionRange second, boolean fromLeft, int lineShift) {
    EditorView source = fromLeft ? this.leftDoc : this.rightDoc;
    EditorView target = fromLeft ? this.rightDoc : this.leftDoc;
    if (target.isEditable() && target.getSettings().getGranularity() != Granularity.NONE && target.isSyncEnabled()) {
      LineMapper sourceLines = source.getLineMapper();
      LineMapper targetLines = target.getLineMapper();
      if (sourceLines.isEmpty()) {
        return;
      }
      SelectionRange sourceRange = fromLeft ? first : second;
      SelectionRange targetRange = fromLeft ? second : first;
      this.applyTransfer(lineShift, source, target, sourceLines, targetLines, sourceRange, targetRange);
    }
  }

  private void applyTransfer(int lineShift, EditorView source, EditorView target, LineMapper sourceLines, LineMapper targetLines, SelectionRange sourceRange, SelectionRange targetRange) {
    // Focus and selection moves run before the text copy, so they see the line layout from before
    // the replacement.
    FocusMode focus = this.resolveFocus(targetRange);
    if (focus == FocusMode.FOCUS_NEXT_CHANGE) {
      EditorView focused = (EditorView) this.focusTracker.getFocused();
      // When focus is in neither editor, the next change is looked up from the source.
      if (focused != source && focused != target) {
        focused = source;
      }

      if (focused == source) {
        SelectionRange next = focused.findNextChange(sourceRange);
        if (next != null) {
          focused.select(next);
        }
      } else {
        SelectionRange next = focused.findNextChange(targetRange);
        if (next != null) {
          focused.select(next);
        }
      }
    } else if (focus == FocusMode.FOCUS_CHANGED_EDITOR && (EditorView) this.focusTracker.getFocused() != target) {
      target.select(targetRange);
      target.focus();
    }

    Integer sourceStart = sourceLines.getStartLine(sourceRange);
    Integer sourceEnd = sourceLines.getEndLine(sourceRange);
    Integer targetStart = targetLines.getStartLine(targetRange);
    // The copy happens only when the source start, source end and target start all resolve.
    if (sourceStart != null && sourceEnd != null && targetStart != null) {
      int start = sourceStart;
      int end = sourceEnd;
      int targetFrom = targetStart;
      int targetTo = targetLines.getEndLine(targetRange);
      String[] text = source.getLines(start, end);
      targetLines.setLength(targetRange, end - start);
      // lineShift moves both target bounds by the same amount.
      target.replaceLines(targetFrom + lineShift, targetTo + lineShift, text);
    }
  }
}
