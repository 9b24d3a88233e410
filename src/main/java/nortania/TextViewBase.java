/*
 * Base for a read-only diff text pane. The constructor builds the DiffStyledText, installs
 * defaults, key bindings, click and row support, and sends caret and focus events to onTextEvent.
 * It tracks the current caret line and the focus state; on a change of either it repaints the line
 * backgrounds and shows the caret only over selected or changed lines. Subclasses supply
 * lineBackground, isLineChanged, handleCaretMoved and setHighlightedLine, which this class calls
 * from its event handling. revealLine scrolls vertically to a line and, when needed, horizontally
 * to the line's first inline range.
 */
package nortania;

import java.util.List;
import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class TextViewBase
{
  private final LineActionSupport listener;

  protected final DiffStyledText textView;
  protected final ColorPalette diffModel;

  private CaretMoveListener caretRow;
  private final Caret caret;
  /**
   * Extra offset passed to subclass painting; the setter redraws the whole view.
   */
  private int topOffset;

  private LineClickHandler lineClickHandler;
  private Runnable focusGainedAction;
  private IntConsumer lineChangeHandler;
  /**
   * Last caret line seen by onTextEvent; it starts at 0 and is compared with the caret on every
   * move.
   */
  private int currentLine;
  private boolean focused;

  protected TextViewBase(final Composite parent, final ColorPalette diffModel, final ViewHandler handler)
  {
    this.diffModel = diffModel;
    final int styles = SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY;

    textView = new DiffStyledText(parent, styles);
    caret = textView.getCaret();
    StyledTextDefaults.installDefaults(textView);
    // repaint the whole client area when scrolled horizontally
    textView.getHorizontalBar().addListener(SWT.Selection, event -> {
      final Rectangle bounds = textView.getClientArea();
      textView.redraw(0, 0, bounds.width, bounds.height, false);
    });
    
    ControlFactory.bindEditorKeys(textView);

    ViewHandlerSupport.attach(textView, handler);

    listener = new LineActionSupport(textView);
    // The handler is read through a lambda, so a later setLineClickHandler takes effect without
    // reinstalling anything.
    LineClickSupport.install(textView, () -> lineClickHandler);

    // One listener serves all three event types and dispatches on event.type.
    final Listener eventHandler = this::onTextEvent;
    textView.addListener(ST.CaretMoved, eventHandler);
    textView.addListener(SWT.FocusIn, eventHandler);
    textView.addListener(SWT.FocusOut, eventHandler);
  }

  public final StyledText getTextView()
  {
    return textView;
  }

  protected abstract void setHighlightedLine(final int newLine);

  public boolean hasFocus()
  {
    return textView.isFocusControl();
  }

  public final void setTabWidth(final int tabWidth)
  {
    textView.setTabs(tabWidth);
  }

  protected final int getTopOffset()
  {
    return topOffset;
  }

  public final void setTopOffset(final int topOffset)
  {
    this.topOffset = topOffset;
    textView.redraw();
  }

  public final void applyViewState(final TextSettings viewState)
  {
    setTabWidth(viewState.getTabWidth());
    setTopOffset(viewState.getTopOffset());
  }
  
  public void runInListener(final Runnable action)
  {
    listener.setAction(action);
  }
  
  public boolean isLineSelected(final int lineNumber)
  {
    return listener.isLineSelected(lineNumber);
  }
  
  public void setLineClickHandler(final LineClickHandler handler)
  {
    lineClickHandler = handler;
  }
  
  /**
   * Fetches the line's spans, which are asserted non-null, and expands them into one colour per
   * character over the given length.
   */
  @NotNull
  protected final Color[] computeColors(final int lineNumber, final int length,
                                        final LineStyleContext event, final ItemSource diffResult)
  {
    final Color[] r = ColorSpans.toColors((Span[]) Assertions.assertNotNull(diffResult.getSpans(lineNumber)), length, event);
    return r;
  }
  
  public void setFocusGainedAction(final Runnable focusGainedAction2)
  {
    focusGainedAction = focusGainedAction2;
  }
  
  public void setLineChangeHandler(final IntConsumer lineChangeHandler2)
  {
    lineChangeHandler = lineChangeHandler2;
  }
  
  public int getVisibleCaretLine()
  {
    final LineSpan visible = SwtUtil.getVisibleLines(textView);
    return Ranges.clamp(visible.start, currentLine, visible.end - 1);
  }
  
  /**
   * With a selection, it copies the selected text (getText takes an inclusive end, hence y - 1).
   * With no selection on the last line, it copies that line alone. Otherwise it copies the caret
   * line including its delimiter.
   */
  public Runnable copyLineAction()
  {
    return () -> {
      final Point range = textView.getSelection();
      final String text;
      if (range.x < range.y)
      {
        text = textView.getText(range.x, range.y - 1);
      }
      else if (textView.getLineAtOffset(range.x) == (textView.getLineCount() - 1))
      {
        text = textView.getLine(textView.getLineAtOffset(range.x));
      }
      else
      {
        final int startOfLine = textView.getOffsetAtLine(textView.getLineAtOffset(range.x));
        final int startOfNextLine = textView.getOffsetAtLine(textView.getLineAtOffset(range.x) + 1);
        // the end offset is inclusive
        text = textView.getText(startOfLine, startOfNextLine - 1);
      }
      
      CompositeMetrics.copyToClipboard(text, textView.getDisplay());
    };
  }
  
  public final int getCaretLinePixel()
  {
    final int caretLine = textView.getLineAtOffset(textView.getCaretOffset());
    return textView.getLinePixel(caretLine);
  }
  
  public final boolean revealLine(
    final int lineNumber,
    final @Nullable Integer columnToOffset,
    final @Nullable Integer marginTopOffset,
    final @Nullable List rangesInLine)
  {
    // This is the top pixel, not a line number: it turns client-relative bounds into absolute
    // positions and is also used to detect a vertical scroll.
    final int firstVisibleLine = textView.getTopPixel();
    final Rectangle clientArea = textView.getClientArea();
    int caretPosition = textView.getOffsetAtLine(lineNumber);
    // An offset at or past the character count (an empty last line or empty text) has no text
    // bounds, so the view scrolls to the bottom instead.
    if (caretPosition < textView.getCharCount())
    {
      final Rectangle caretBounds;
      try
      {
        caretBounds = textView.getTextBounds(caretPosition, caretPosition);
      }
      catch (final IllegalArgumentException e)
      {
        throw new IllegalStateException("line=" + lineNumber + "/" + textView.getLineCount() + ", offset=" + caretPosition + "/" + textView.getCharCount());
      }
      
      // The view recentres only when the line lies outside the middle half, or always when an
      // offset is given. For example, with a height of 400 that means a line ending above 100 or
      // starting below 300, and a margin of 200 puts it in the middle.
      if (((caretBounds.y + caretBounds.height) < (clientArea.y + (clientArea.height / 4))) ||
          (caretBounds.y > (clientArea.y + ((clientArea.height * 3) / 4))) ||
          (marginTopOffset != null))
      {
        // above the first quarter, below the third quarter, or an explicit offset
        final int margin;
        if (marginTopOffset == null)
        {
          margin = clientArea.height / 2;
        }
        else
        {
          margin = marginTopOffset;
        }
        
        textView.setTopPixel(caretBounds.y - margin + firstVisibleLine);
      }
    }
    else
    {
      textView.setTopPixel(Integer.MAX_VALUE);
    }
    
    // A given column moves the caret within the line and skips the horizontal-scroll logic
    // entirely.
    if (columnToOffset != null)
    {
      caretPosition += columnToOffset;
    }
    else if (textView.getHorizontalBar().getVisible())
    {
      final InlineSegment range = rangesInLine == null ? null : (InlineSegment) CollectionUtil.firstOrNull(rangesInLine);
      if (range != null)
      {
        final int selStart = range.getStartColumn();
        final int selEnd = range.getEndColumn();
        Assertions.assertTrue(selEnd >= selStart);
        final int startX = textView.getLocationAtOffset(caretPosition + selStart).x;
        final int endX = textView.getLocationAtOffset(caretPosition + selEnd).x;
        
        // Scrolls so the range end, capped by the range start plus 80% of the text width, lands at
        // clientArea.width minus 10%. For example, with a width of 500, a margin of 20, startX 600
        // and endX 700: textWidth is 480, the margin is 48, and fitX is 984, so proposedEnd is 700
        // and the scroll grows by 700 - 452 = 248.
        final int textWidth = clientArea.width - textView.getLeftMargin();
        final int margin = textWidth / 10;
        final int fitX = startX + textWidth - (2 * margin);
        final int proposedEnd = Math.min(endX, fitX);
        final int visibleStart = clientArea.width - margin;
        final int scrollDelta = proposedEnd - visibleStart;
        setHorizontalScroll(textView.getHorizontalPixel() + scrollDelta);
        caretPosition += selStart;
      }
      else
      {
        //scroll back to the line start
        setHorizontalScroll(0);
      }
    }
    
    textView.setCaretOffset(caretPosition);
    textView.redraw();
    
    // Reports whether the vertical scroll position moved.
    final boolean changedTopLine = textView.getTopPixel() != firstVisibleLine;
    return changedTopLine;
  }
  
  /**
   * Must run on the UI thread; it asserts that the caret agrees with the tracked currentLine.
   */
  public final int getCaretLine()
  {
    AppContext2.checkUiThread();
    final int lineAtOffset = textView.getLineAtOffset(textView.getCaretOffset());
    Assertions.assertTrue(lineAtOffset == currentLine);
    return lineAtOffset;
  }
  
  public final void setCaretToLine(final int lineNumber)
  {
    textView.setCaretOffset(textView.getOffsetAtLine(lineNumber));
  }
  
  protected void setHorizontalScroll(final int scrollValue)
  {
    textView.setHorizontalPixel(scrollValue);
  }

  public void addRowListener(final RowListener caretRowListener)
  {
    RowListenerSupport.install(caretRowListener, textView);
  }
  
  protected abstract int handleCaretMoved(int oldLine);
  protected abstract boolean isLineChanged(final int line);
  
  @Nullable
  protected abstract Color lineBackground(final int line);
  
  /**
   * On a move to a new line, the old line gets its normal background back and, while focused, the
   * new line is highlighted; then the handler is notified and the caret visibility is updated.
   * caretRow is notified only when it is set, the view has focus, and the subclass maps the line
   * to a non-negative index.
   */
  private void onTextEvent(final Event event)
  {
    if (event.type == ST.CaretMoved)
    {
      final int caretPosition = textView.getCaretOffset();
      final int caretLine = textView.getLineAtOffset(caretPosition);

      if (caretLine != currentLine)
      {
        final int oldLine = currentLine;
        currentLine = caretLine;
        
        if (focused)
        {
          paintLine(oldLine, false);
          refreshLineState();
        }
        
        if (lineChangeHandler != null)
        {
          lineChangeHandler.accept(caretLine);
        }
        
        updateCaretVisibility();
      }
      
      if (caretRow == null)
      {
        return;
      }
      
      if (!textView.isFocusControl())
      {
        return;
      }

      // The column is the caret's offset within its own line.
      final int column = caretPosition - textView.getOffsetAtLine(caretLine);

      final int line = handleCaretMoved(caretLine);
      if (line < 0)
        return;

      caretRow.caretMoved(line, column, caretPosition);
    }
    else if (event.type == SWT.FocusIn)
    {
      focused = true;
      refreshLineState();
      updateCaretVisibility();
      if (focusGainedAction != null)
      {
        focusGainedAction.run();
      }
    }
    else if (event.type == SWT.FocusOut)
    {
      focused = false;
      refreshLineState();
      updateCaretVisibility();
    }
  }
  
  /**
   * The caret is removed on lines that are not changed, unless text is selected.
   */
  private void updateCaretVisibility() {
    final boolean visible = textView.isTextSelected() || isLineChanged(currentLine);
    textView.setCaret(visible ? caret : null);
  }
  
  /**
   * When unfocused, -1 clears the highlight, and the current line is repainted with its normal
   * background.
   */
  private void refreshLineState() {
    setHighlightedLine(focused ? currentLine : -1);
    paintLine(currentLine, focused);
  }
  
  /**
   * Lines out of range are ignored. When caret-line highlighting is off, the active line keeps
   * whatever background it already has.
   */
  private void paintLine(final int line, final boolean active) {
    if (line < 0 || line >= textView.getLineCount()) {
      return;
    }
    Color bg;
    if (active) {
      if (!diffModel.isCaretLineHighlighted()) {
        return;
      }
      bg = diffModel.getCaretLineBackground();
    } else {
      bg = lineBackground(line);
    }
    textView.setLineBackground(line, 1, bg);
  }
}
