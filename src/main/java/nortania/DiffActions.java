/*
 * Builds and runs merge tasks that copy text between the two panes and the merged view of the
 * current comparison. Each apply method looks up the session's comparison, picks the change,
 * inline segment or selection at hand, and takes a RangeAcceptor from comparison.getSelection; a
 * missing comparison, change or acceptor yields null. createMergeTask wraps the bounds in a
 * Runnable that moves the caret marker and then has the session run performMerge, which hands the
 * bounds to the acceptor and either refreshes and re-shows the comparison or beeps.
 * registerActions wires the eight keyboard actions to these methods.
 */
package nortania;

import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DiffActions {
    /**
     * Merged text view; it can be null, which ActionBase checks before asking it for focus.
     */
    final DiffTextView diffSource;
    final DiffPane leftPane;
    final DiffPane rightPane;
    /**
     * Source of the current comparison and runner of every merge through runMerge; each apply
     * method reads the comparison afresh, so a task follows whatever comparison is current when it
     * is built.
     */
    private final DiffSession session;

    public DiffActions(DiffTextView diffSource, DiffPane leftPane, DiffPane rightPane, DiffSession session) {
        this.diffSource = diffSource;
        this.leftPane = leftPane;
        this.rightPane = rightPane;
        this.session = session;
    }

    /**
     * Gives register each of the eight actions once; the Right change, block and line actions run
     * their tasks through onChange, while the other five pass a null callback to ActionBase.
     */
    public void registerActions(Consumer register, Consumer onChange) {
        register.accept(new LeftChangeAction(this, MergeActionKeys.LEFT_CHANGE, null));
        register.accept(new RightChangeAction(this, MergeActionKeys.RIGHT_CHANGE, onChange));
        register.accept(new LeftBlockAction(this, MergeActionKeys.LEFT_BLOCK, null));
        register.accept(new RightBlockAction(this, MergeActionKeys.RIGHT_BLOCK, onChange));
        register.accept(new LeftLineAction(this, LineActionKeys.LEFT_LINE, null));
        register.accept(new RightLineAction(this, LineActionKeys.RIGHT_LINE, onChange));
        register.accept(new AllLeftAction(this, MergeActionKeys.ALL_LEFT, null));
        register.accept(new AllRightAction(this, MergeActionKeys.ALL_RIGHT, null));
    }

    /**
     * Task that replaces the whole conflict at the merged-view line with one side's lines, trying
     * the left selection first when allowed and the change is not right-only, then the right. If
     * the chosen branch has no acceptor, createMergeTask returns null and the other branch is not
     * tried.
     */
    @Nullable
    public Runnable applyLineMerge(int line, boolean allowLeft, boolean allowRight) {
        ComparisonPane comparison = session.getComparison();
        if (comparison == null) {
            return null;
        } else {
            DiffDocument document = comparison.getModel();
            ConflictRange conflict = document.getLineInfo(line);
            if (conflict == null) {
                return null;
            } else {
                ChangeSide side = document.getDiffBlock(line);
                // the merge file's change: a change of both sides takes either side's lines in place of all of it
                if (allowLeft && side != ChangeSide.right) {
                    RangeAcceptor acceptor = comparison.getSelection(false);
                    // With last line L the bounds reach performMerge as L and MAX_VALUE, so accept
                    // receives L - 1 and MAX_VALUE - 1 as its end.
                    return createMergeTask(MergeSide.unified, false, conflict.getFirstLine(), 0, conflict.getLastLine(), Integer.MAX_VALUE, acceptor, comparison);
                } else if (allowRight && side != ChangeSide.left) {
                    RangeAcceptor acceptor = comparison.getSelection(true);
                    return createMergeTask(MergeSide.unified, true, conflict.getFirstLine(), 0, conflict.getLastLine(), Integer.MAX_VALUE, acceptor, comparison);
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Like applyLineMerge, but the bounds cover only the given line, line to line + 1, so accept
     * receives that line as both start and end line.
     */
    @Nullable
    public Runnable applySingleLineMerge(int line, boolean allowLeft, boolean allowRight) {
        ComparisonPane comparison = session.getComparison();
        if (comparison == null) {
            return null;
        } else {
            DiffDocument document = comparison.getModel();
            ConflictRange conflict = document.getLineInfo(line);
            if (conflict == null) {
                return null;
            } else {
                ChangeSide side = document.getDiffBlock(line);
                if (allowLeft && side != ChangeSide.right) {
                    RangeAcceptor acceptor = comparison.getSelection(false);
                    // A null acceptor here falls through to the right-side attempt instead of
                    // ending the search.
                    if (acceptor != null) {
                        return createMergeTask(MergeSide.unified, false, line, 0, line + 1, Integer.MAX_VALUE, acceptor, comparison);
                    }
                }

                if (allowRight && side != ChangeSide.left) {
                    RangeAcceptor acceptor = comparison.getSelection(true);
                    if (acceptor != null) {
                        return createMergeTask(MergeSide.unified, true, line, 0, line + 1, Integer.MAX_VALUE, acceptor, comparison);
                    }
                }

                return null;
            }
        }
    }

    /**
     * Task for the inline segment under the caret of the merged view at this line, found through
     * applyCaretSelection; it needs the line to be in a change and the document to hold an inline
     * item list for it.
     */
    @Nullable
    public Runnable applyLinesMerge(int line, boolean allowLeft, boolean allowRight) {
        ComparisonPane comparison = session.getComparison();
        if (comparison == null) {
            return null;
        } else {
            DiffDocument document = comparison.getModel();
            if (document.getLineInfo(line) == null) {
                return null;
            } else {
                ChangeSide side = document.getDiffBlock(line);
                if (allowLeft && side != ChangeSide.right) {
                    RangeAcceptor acceptor = comparison.getSelection(false);
                    if (acceptor != null) {
                        List list = document.getItemList(line);
                        if (list != null) {
                            // applyCaretSelection negates its flag, so true here gives the task
                            // leftSide false, matching the left branches of the methods above.
                            return this.applyCaretSelection(true, line, list, acceptor, comparison);
                        }
                    }
                }

                if (allowRight && side != ChangeSide.left) {
                    RangeAcceptor acceptor = comparison.getSelection(true);
                    if (acceptor != null) {
                        List list = document.getItemList(line);
                        if (list != null) {
                            return this.applyCaretSelection(false, line, list, acceptor, comparison);
                        }
                    }
                }

                return null;
            }
        }
    }

    /**
     * Reads the selection from the merged text view and uses left unchanged both to pick the
     * acceptor and as the task's leftSide.
     */
    @Nullable
    public Runnable applyAllMerge(boolean left) {
        // the merge file's view takes into itself: All Left the right side's (its editor left of the right side)
        return this.applySelectionRange(MergeSide.unified, left);
    }

    /**
     * Selection of one pane applied across: the text view comes from MergeSide.fromSide(left),
     * while the acceptor and leftSide use !left, so applyAllSide(true) takes getSelection(false).
     */
    @Nullable
    public Runnable applyAllSide(boolean left) {
        return this.applySelectionRange(MergeSide.fromSide(left), !left);
    }

    /**
     * Runs at once rather than returning a task: the conflict's start and end on side left go to
     * performMerge with MergeSide.unified and the opposite side's acceptor, with no caret move and
     * a null side for runMerge. With no comparison or acceptor it does nothing.
     */
    public void applyRange(ConflictRange conflict, boolean left) {
        ComparisonPane comparison = session.getComparison();
        if (comparison != null) {
            RangeAcceptor acceptor = comparison.getSelection(!left);
            if (acceptor != null) {
                int start = conflict.getStart(left);
                int end = conflict.getEnd(left);
                boolean side = !left;
                this.session.runMerge(() -> {
                    this.performMerge(start, 0, end, Integer.MAX_VALUE, acceptor, side, MergeSide.unified);
                }, null);
            }
        }
    }

    /**
     * Runs at once: the whole range on leftSide goes to performMerge with the opposite side's
     * acceptor, after the caret marker is moved to the range start when it lies outside [start,
     * end); a caret already inside the range stays put.
     */
    public void applyChange(Range range, boolean leftSide) {
        ComparisonPane comparison = session.getComparison();
        if (comparison != null) {
            RangeAcceptor acceptor = comparison.getSelection(!leftSide);
            if (acceptor != null) {
                DiffContent content = comparison.getView(leftSide);
                int start = range.getStart(leftSide);
                int end = range.getEnd(leftSide);
                int caretIndex = content.indexOf(SyncTextPanel.caretKey);
                if (caretIndex < start || caretIndex >= end) {
                    comparison.applyChange(leftSide, SyncTextPanel.caretKey, start, false);
                }

                this.session.runMerge(() -> {
                    this.performMerge(start, 0, end, Integer.MAX_VALUE, acceptor, !leftSide, MergeSide.fromSide(leftSide));
                }, leftSide);
            }
        }
    }

    /**
     * Task that copies the change covering line in the pane on leftSide, using the opposite side's
     * acceptor; when no change covers the line it defers to applyNearest.
     */
    @Nullable
    public Runnable applyAtLine(int line, boolean leftSide) {
        ComparisonPane comparison = session.getComparison();
        if (comparison == null) {
            return null;
        } else {
            DiffContent content = comparison.getView(leftSide);
            RangeAcceptor acceptor = comparison.getSelection(!leftSide);
            if (acceptor != null) {
                Range range = content.findRange(line, Placement.at);
                if (range != null) {
                    return this.createMergeTask(MergeSide.fromSide(leftSide), !leftSide, range.getStart(leftSide), 0, range.getEnd(leftSide), Integer.MAX_VALUE, acceptor, comparison);
                }
                // no line of this side in the change next to the line: its lines on the other side go
                return this.applyNearest(line, leftSide);
            }

            return null;
        }
    }

    /**
     * Task for a line outside any change on leftSide, using the nearest change before it or else
     * the one after it. The task moves the caret marker to the line itself, not to the change
     * start, and then runs the merge.
     */
    @Nullable
    public Runnable applyNearest(int line, boolean leftSide) {
        ComparisonPane comparison = session.getComparison();
        if (comparison == null) {
            return null;
        } else {
            DiffContent content = comparison.getView(leftSide);
            RangeAcceptor acceptor = comparison.getSelection(!leftSide);
            if (acceptor != null) {
                // A change at the line is applyAtLine's case, so this returns null rather than
                // picking a neighbour.
                if (content.findRange(line, Placement.at) != null) {
                    return null;
                } else {
                    Range range = content.findRange(line, Placement.before);
                    if (range == null) {
                        range = content.findRange(line, Placement.after);
                    }

                    if (range != null) {
                        // range is reassigned above, so the lambda needs this effectively final
                        // copy.
                        Range finalRange = range;
                        return () -> {
                            comparison.applyChange(leftSide, SyncTextPanel.caretKey, line, false);
                            this.session.runMerge(() -> {
                                this.performMerge(finalRange.getStart(leftSide), 0, finalRange.getEnd(leftSide), Integer.MAX_VALUE, acceptor, !leftSide, MergeSide.fromSide(leftSide));
                            }, leftSide);
                        };
                    } else {
                        return null;
                    }
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Task that copies only the caret line, allowed only when the change has no lines on the other
     * side or exactly one line on each side.
     */
    @Nullable
    public Runnable applySingleLine(int line, boolean leftSide) {
        ComparisonPane comparison = session.getComparison();
        if (comparison == null) {
            return null;
        } else {
            DiffContent content = comparison.getView(leftSide);
            RangeAcceptor acceptor = comparison.getSelection(!leftSide);
            if (acceptor != null) {
                Range range = content.findRange(line, Placement.at);
                if (range != null) {
                    int otherCount = range.getLength(!leftSide);
                    int ownCount = range.getLength(leftSide);
                    // && binds before ||: own 3 and other 0 passes, own 1 and other 1 passes, own
                    // 2 and other 1 returns null.
                    if (otherCount == 0 || otherCount == 1 && ownCount == 1) {
                        return this.createMergeTask(MergeSide.fromSide(leftSide), !leftSide, line, 0, line + 1, Integer.MAX_VALUE, acceptor, comparison);
                    }
                }
            }

            return null;
        }
    }

    /**
     * Task for the inline segment under the caret in the pane on leftSide; it needs both a change
     * and an inline item list at the line, and the line and column bounds come from
     * findSelectedDiff on that pane's text view.
     */
    @Nullable
    public Runnable applySelection(int line, boolean leftSide) {
        ComparisonPane comparison = session.getComparison();
        if (comparison == null) {
            return null;
        } else {
            DiffContent content = comparison.getView(leftSide);
            RangeAcceptor acceptor = comparison.getSelection(!leftSide);
            if (acceptor != null) {
                Range range = content.findRange(line, Placement.at);
                List list = content.getItemList(line);
                if (range != null && list != null) {
                    DiffPane pane = leftSide ? this.leftPane : this.rightPane;
                    Quadruple bounds = this.findSelectedDiff(line, list, pane.getTextView());
                    if (bounds == null) {
                        return null;
                    } else {
                        return this.createMergeTask(MergeSide.fromSide(leftSide), !leftSide, (Integer) bounds.first, (Integer) bounds.second, (Integer) bounds.third, (Integer) bounds.fourth, acceptor, comparison);
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Same as the pane case of applySelection, but the caret is read from the merged text view and
     * the side is always MergeSide.unified.
     */
    @Nullable
    private Runnable applyCaretSelection(boolean leftSide, int line, List list, RangeAcceptor acceptor, ComparisonPane comparison) {
        StyledText text = this.diffSource.getTextView();
        Quadruple bounds = this.findSelectedDiff(line, list, text);
        if (bounds == null) {
            return null;
        } else {
            boolean side = !leftSide;
            return this.createMergeTask(MergeSide.unified, side, (Integer) bounds.first, (Integer) bounds.second, (Integer) bounds.third, (Integer) bounds.fourth, acceptor, comparison);
        }
    }

    /**
     * Returns null when acceptor is null; otherwise nothing happens until the task runs. A null
     * side throws at once, while an unknown MergeSide throws IllegalValueException only when the
     * task runs.
     */
    @Nullable
    private Runnable createMergeTask(@NotNull MergeSide side, boolean leftSide, int startLine, int startCol, int endLine, int endCol, @Nullable RangeAcceptor acceptor, ComparisonPane comparison) {
        if (side == null) {
            throwNullArgument(0);
        }

        // The task first places the caret marker at startLine in the view named by side, then
        // hands performMerge to runMerge with true, false or null for left, right or merged.
        return acceptor == null ? null : () -> {
            Boolean side2;
            if (side == MergeSide.left) {
                // A left-side task must target the other side, so leftSide has to be false here,
                // and true in the right branch below.
                Assertions.assertTrue(!leftSide);
                comparison.applyChange(true, SyncTextPanel.caretKey, startLine, false);
                side2 = true;
            } else if (side == MergeSide.right) {
                Assertions.assertTrue(leftSide);
                comparison.applyChange(false, SyncTextPanel.caretKey, startLine, false);
                side2 = false;
            } else {
                if (side != MergeSide.unified) {
                    throw new IllegalValueException();
                }

                comparison.insertAt(SyncTextPanel.caretKey, startLine, false);
                side2 = null;
            }

            this.session.runMerge(() -> {
                this.performMerge(startLine, startCol, endLine, endCol, acceptor, leftSide, side);
            }, side2);
        };
    }

    /**
     * Maps a caret inside an inline segment of line to the segment's target bounds: start line and
     * column, exclusive end line and end column. It needs an empty selection with the caret on
     * that line, and returns null otherwise.
     */
    @Nullable
    private Quadruple findSelectedDiff(int line, List list, StyledText text) {
        Point selectionRange = text.getSelectionRange();
        // getSelectionRange gives the start offset in x and the length in y, so y == 0 means no
        // text is selected.
        if (selectionRange.y == 0 && text.getLineAtOffset(selectionRange.x) == line) {
            if (list == null) {
                return null;
            } else {
                int column = selectionRange.x - text.getOffsetAtLine(line);
                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {
                    InlineSegment item = (InlineSegment) iterator.next();
                    // Segments are taken in list order and the first whose end column reaches the
                    // caret decides; a caret before that segment's start sits in a gap and gives
                    // null, as does a caret past every segment.
                    if (column <= item.getEndColumn()) {
                        if (column < item.getStartColumn()) {
                            return null;
                        }

                        TextSpan mark = item.getTarget();
                        int base = item.getLineOffset();
                        int startLine = line + mark.getStartLine() - base;
                        int endLine = line + mark.getEndLine() - base + 1;
                        return new Quadruple(startLine, mark.getStartColumn(), endLine, mark.getEndColumn());
                    }
                }

                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Hands the bounds to the acceptor with the end line and column made inclusive by subtracting
     * one; a refusal beeps, while success refreshes the session and re-shows the comparison for
     * leftSide.
     */
    private void performMerge(int startLine, int startCol, int endLine, int endCol, RangeAcceptor acceptor, boolean leftSide, @Nullable MergeSide side) {
        // For example, bounds 5, 0, 6, MAX_VALUE reach accept as 5, 0, 5, MAX_VALUE - 1.
        if (!acceptor.accept(startLine, startCol, endLine - 1, endCol - 1, side)) {
            DisplayHelper.beep();
        } else {
            session.refresh();
            // The comparison is fetched again after refresh rather than reused from before the
            // merge.
            ComparisonPane comparison = (ComparisonPane) Unwrap.unwrap(session.getComparison());
            session.showComparison(comparison, leftSide);
        }

    }

    /**
     * Task built from the selection of the text view chosen by side, with the acceptor picked by
     * leftSide; an empty selection gives null.
     */
    @Nullable
    private Runnable applySelectionRange(@NotNull MergeSide side, boolean leftSide) {
        if (side == null) {
            throwNullArgument(1);
        }

        ComparisonPane comparison = this.session.getComparison();
        if (comparison == null) {
            return null;
        } else {
            RangeAcceptor acceptor = comparison.getSelection(leftSide);
            if (acceptor == null) {
                return null;
            } else {
                StyledText text;
                if (side == MergeSide.left) {
                    text = this.leftPane.textView;
                } else if (side == MergeSide.right) {
                    text = this.rightPane.textView;
                } else {
                    if (side != MergeSide.unified) {
                        throw new IllegalValueException();
                    }

                    text = this.diffSource.textView;
                }

                // getSelection gives start and end offsets in x and y, with the end exclusive.
                Point selection = text.getSelection();
                int x = selection.x;
                int y = selection.y;
                if (x == y) {
                    return null;
                } else {
                    int lineAtOffset = text.getLineAtOffset(x);
                    int startColumn = x - text.getOffsetAtLine(lineAtOffset);
                    int endLine = text.getLineAtOffset(y);
                    return this.createMergeTask(side, leftSide, lineAtOffset, startColumn, endLine + 1, y - text.getOffsetAtLine(endLine), acceptor, comparison);
                }
            }
        }
    }

    /**
     * Always throws IllegalArgumentException, so a null side never gets past its check; code does
     * not change the message.
     */
    private static void throwNullArgument(int code) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }

}
