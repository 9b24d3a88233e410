/*
 * Shows a DiffDocument in a read-only styled text pane, with a change bar on each side, and
 * colours each line by the side it came from. The constructor wires the painters so that every
 * repaint runs the line styler, then the line markers, then the meta-line painter, and then passes
 * the visible line range to both bars. showDiff loads a document into every collaborator and clear
 * empties them again. The TextViewBase hooks (lineBackground, handleCaretMoved, isLineChanged)
 * read diffResult and return neutral values while it is null. Navigation walks
 * diffResult.getLines() outward from the caret line.
 */
package nortania;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

final class DiffTextView extends TextViewBase
{
  private final LineMarkers lineMarkers;
  
  private final MetaLinePainter segmentAdapter;
  
  private final ChangeBar leftBar;
  private final ChangeBar rightBar;
  private final ChangeBarPainter leftPainter;
  private final ChangeBarPainter rightPainter;
  
  /**
   * Per-line foreground function that the line style listener consults; it is null until showDiff
   * and is reset to null by clear.
   */
  @Nullable private LineColorFunction lineStyler;
  
  /**
   * Current document; null means nothing is shown.
   */
  @Nullable /* package private */DiffDocument diffResult;
  
  /**
   * Wraps the caller's parent in a themed panel, so the bars and the text share one composite that
   * the constructor lays out.
   */
  public static DiffTextView create(final ColorPalette diffModel, final ViewHandler handler,
                                    final DiffController controller, final Composite parent, final LineAttacher attacher)
  { 
    return new DiffTextView(diffModel, handler, controller,
      ControlFactory.createThemedPanel(parent), attacher);
  }
  
  private DiffTextView(final ColorPalette diffModel, final ViewHandler handler,
                       final DiffController controller, final Composite parent, final LineAttacher attacher)
  {
    super(parent, diffModel, handler);
    
    // Lines without their own decoration fall back to lineBackground, so they get side colours;
    // lineMarkers paints through the same decorator.
    final DiffTextStyleSource lineStylerBridge = new DiffTextStyleSource(this);
    final LineStyler lineStyler = new LineStyler(textView, lineStylerBridge, diffModel);
    final LineDecorator bgLineDecorator = new LineDecorator();
    bgLineDecorator.install(getTextView());
    bgLineDecorator.setFallback(this::lineBackground);
    lineMarkers = new LineMarkers(textView, diffModel, bgLineDecorator);
    
    leftBar = new ChangeBar(parent);
    rightBar = new ChangeBar(parent);
    // The boolean selects the side: true paints for the left bar, false for the right.
    leftPainter = new SideChangeBarPainter(diffModel, true);
    rightPainter = new SideChangeBarPainter(diffModel, false);
    segmentAdapter = new TextRangeAdapter(this, textView, diffModel, attacher, bgLineDecorator, controller);
    
    // Order matters: styling is painted first, then markers, then meta lines on top. The bars are
    // updated on every repaint, so scrolling keeps them in step.
    textView.addListener(SWT.Paint, (event) -> {
      lineStyler.paint(event, getTopOffset());
      lineMarkers.paint(event);
      
      final int firstVisibleLine = textView.getLineIndex(0);
      final Rectangle clientArea = textView.getClientArea();
      // The last visible line is found at the bottom pixel row; for example, a client height of
      // 400 probes y = 399.
      final int lastVisibleLine = textView.getLineIndex(clientArea.height - 1);
      segmentAdapter.paint(firstVisibleLine, lastVisibleLine, clientArea, event);
      leftBar.setVisibleLines(firstVisibleLine, lastVisibleLine);
      rightBar.setVisibleLines(firstVisibleLine, lastVisibleLine);
    });
    
    // The local LineStyler object styles each line with the field this.lineStyler, which may be
    // null before showDiff.
    textView.addLineStyleListener((event) -> lineStyler.styleLine(event, this.lineStyler));
    
    // Five columns: left bar, an addColumn(1) spacer, the filling text view, another spacer, right
    // bar.
    final LayoutBuilder layout = LayoutBuilder.forComposite(parent);
    layout.addFillRow();
    layout.addControl(leftBar, 0, layout.addColumn2());
    layout.addColumn(1);
    layout.addControl(textView, 0, layout.addFillColumn());
    layout.addColumn(1);
    layout.addControl(rightBar, 0, layout.addColumn2());
    
    // Fills the whole panel with the palette's parent background, so the gaps between the bars and
    // the text match the theme.
    parent.addListener(SWT.Paint, (event) -> {
      final Point size = parent.getSize();
      event.gc.setBackground(diffModel.getParentBackground(parent));
      event.gc.fillRectangle(0, 0, size.x, size.y);
    });
  }
  
  /**
   * A left line gets the removed background and a right line gets the added background; the flag
   * passed tells whether the line has inline items. A line on both sides is coloured only while it
   * lies within a conflict range; all other lines get null, the default.
   */
  @Nullable
  @Override
  protected Color lineBackground(final int line)
  {
    if (diffResult == null)
      return null;

    final ChangeSide diffSide = diffResult.getDiffBlock(line);
    if (diffSide != ChangeSide.both)
    {
      if (diffSide == ChangeSide.left)
        return diffModel.getRemovedBackground(diffResult.getItemList(line) != null);
      else if (diffSide == ChangeSide.right)
        return diffModel.getAddedBackground(diffResult.getItemList(line) != null);
    }
    else
    {
      // a change of both sides (of the merge file)
      final ConflictRange change = diffResult.getLineInfo(line);
      if (change != null && line <= change.getEnd())
        return diffModel.getSelectionBackground(false);
    }

    return null;
  }

  @Override
  protected void setHighlightedLine(int newLine)
  {
    lineMarkers.setHighlightedLine(newLine);
  }

  /**
   * Maps a view line to its right-side index, falling back to the left-side index when the right
   * index is negative. Returning -1 with no document makes the base class skip the caretRow
   * notification.
   */
  @Override
  protected int handleCaretMoved(int oldLine)
  {
    if (diffResult == null)
      return -1;

    final int rightPos = diffResult.getRightIndex(oldLine);
    if (rightPos >= 0)
      return rightPos;

    return diffResult.getLeftIndex(oldLine);
  }

  /**
   * Only text lines count as changed, so the caret is hidden on meta lines.
   */
  @Override
  protected boolean isLineChanged(int line)
  {
    return ((diffResult != null) && (diffResult.getItem(line) == SegmentKind.text));
  }

  public StyledText getStyledText()
  {
    return textView;
  }
  
  /**
   * Each bar gets its own model over the same source, and the boolean picks the side.
   */
  public void setBarSource(final ChangeBarSource barSource)
  {
    leftBar.setModel(new ChangeBarModel(this, true, barSource));
    rightBar.setModel(new ChangeBarModel(this, false, barSource));
  }
  
  /**
   * The marker gutter width is read again and applied as the left margin after the font changes.
   */
  public void setTextFont(final @Nullable Font newFont)
  {
    textView.setFont(newFont);
    updateMargins();
  }
  
  /**
   * Drops the document from every collaborator, then empties the text and shrinks both bars to
   * zero lines.
   */
  public void clear()
  {
    diffResult = null;
    segmentAdapter.setContent(null);
    lineMarkers.clear();
    lineStyler = null;
    textView.setText("");
    updateMargins();
    leftBar.setData(0, null, null);
    rightBar.setData(0, null, null);
  }
  
  /**
   * germane and nesting only reach lineMarkers. The style closure captures the diffResult
   * parameter, so it keeps describing this document even if the field changes later.
   */
  public void showDiff(final DiffDocument diffResult, final List diffs, final boolean germane, final boolean nesting)
  {
    this.diffResult = diffResult;
    segmentAdapter.setContent(diffResult);
    lineMarkers.setData(diffResult, germane, nesting);
    lineStyler = (line, length, event) -> {
      if (diffResult.getItem(line) == SegmentKind.text)
      {
        return computeColors(line, length, event, diffResult);
      }
      else
      {
        // A meta line gets the meta foreground for every character of its length.
        final Color[] da = new Color[length];
        Arrays.fill(da, diffModel.getMetaForeground());
        return da;
      }
    };
    if (!textView.getText().equals(diffResult.getTitle()))
    {
      // the text as typed stays, with its caret
      textView.setText(diffResult.getTitle());
    }
    
    // Backgrounds are applied after the text is set, so indices 0 to getCount()-1 refer to the
    // loaded lines.
    applyLineBackgrounds();
    updateMargins();
    // Both bars are sized to the document's line count and share the same diffs list.
    leftBar.setData(diffResult.getCount(), diffs, leftPainter);
    rightBar.setData(diffResult.getCount(), diffs, rightPainter);
  }
  
  @SuppressWarnings("unchecked")
  public boolean revealNextChange(final boolean forward)
  {
    if (diffResult == null)
    {
      return false;
    }
    
    // The visible caret line is used, so the search starts from the on-screen position even if the
    // caret has scrolled out of view.
    final int caretLine = getVisibleCaretLine();
    
    ConflictRange change = null;
    
    if (forward)
    {
      for (final ConflictRange next: (List<ConflictRange>) diffResult.getLines())
      {
        if (next.getStart() > caretLine)
        {
          change = next;
          break;
        }
      }
    }
    else
    {
      for (final ConflictRange next: (List<ConflictRange>) diffResult.getLines())
      {
        if (next.getStart() >= caretLine)
          break;
        change = next;
      }
    }
    
    if (change == null)
    {
      return false;
    }
    
    return revealChange(change);
  }
  
  /**
   * Scrolls to the range start and places the caret there, passing the line's inline items so that
   * horizontal scrolling can target the first one; it always reports true.
   */
  public boolean revealChange(final ConflictRange diff)
  {
    final int line = diff.getStart();
    revealLine(line, null, null, diffResult.getItemList(line));
    return true;
  }
  
  public void setMarkerSource(final LineMarkerSource source)
  {
    lineMarkers.setSource(source);
  }
  
  /**
   * Recomputes and sets the background of every document line through lineBackground.
   */
  private void applyLineBackgrounds()
  {
    if (diffResult == null)
      return;

    for (int l = 0; l < diffResult.getCount(); l++)
    {
      final Color bg = lineBackground(l);
      textView.setLineBackground(l, 1, bg);
    }
  }

  /**
   * The left margin is exactly the width of the marker gutter.
   */
  private void updateMargins()
  {
    final int margin = lineMarkers.getWidth();
    textView.setMargins(margin, 0, 0, 0);
  }
}
