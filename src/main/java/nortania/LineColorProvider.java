/*
 * Supplies the colours for one side of a DiffPane, taking the palette from owner.diffModel and the
 * change ranges from owner.diffModel2. owner.isLeft swaps the added and removed colours, so each
 * side shows a change from its own viewpoint. beforeColor and afterColor mark the edges of a range
 * around a line, and rowHighlights turns a line's inline segments into TextHighlight objects.
 * While diffModel2 is null, every range-based query returns null or an empty list.
 */
package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LineColorProvider implements LineColors
{
  final DiffPane owner;

  public LineColorProvider(final DiffPane owner)
  {
    this.owner = owner;
  }

  @Override
  public Color defaultColor(final boolean dronable)
  {
    return owner.diffModel.getDefaultColor();
  }

  @Override
  @Nullable
  public Color noColor(final int lineNumber)
  {
    return null;
  }

  /**
   * First looks for a range placed before the line. Failing that, it takes a range at the line,
   * but only when that range starts on exactly this line on the owner's side.
   */
  @Override
  @Nullable
  public Color beforeColor(final int line, final boolean isBlock)
  {
    if (owner.diffModel2 == null)
    {
      return null;
    }
    
    final Range fromEnd = owner.diffModel2.findRange(line, Placement.before);
    if (fromEnd != null)
    {
      return colorFor(fromEnd);
    }
    
    final Range onTop = owner.diffModel2.findRange(line, Placement.at);
    if (onTop != null && (onTop.getStart(owner.isLeft) == line))
    {
      return colorFor(onTop);
    }
    
    return null;
  }

  @Override
  @Nullable
  public Color afterColor(final int line, final boolean isBlock)
  {
    if (owner.diffModel2 == null)
    {
      return null;
    }
    
    final Range fromEnd = owner.diffModel2.findRange(line, Placement.after);
    if (fromEnd != null)
    {
      return colorFor(fromEnd);
    }
    
    final Range onTop = owner.diffModel2.findRange(line, Placement.at);
    if (onTop != null && (onTop.getEnd(owner.isLeft) == line + 1))
    {
      return colorFor(onTop);
    }
    
    return null;
  }

  /**
   * Builds one highlight per inline segment of the line, in segment order; a line without items
   * gives an empty list.
   */
  @Override
  public List rowHighlights(final int lineNumber)
  {
    if (owner.diffModel2 == null)
    {
      return Collections.emptyList();
    }
    
    final List ranges = owner.diffModel2.getItemList(lineNumber);
    if (ranges == null)
    {
      return Collections.emptyList();
    }
    
    final List<TextHighlight> result = new ArrayList<TextHighlight>(ranges.size());
    
    @SuppressWarnings("unchecked")
    final List<InlineSegment> typedRanges = ranges;
    
    // The left side uses the added colours for insertions and the right side uses the removed
    // colours; removedBackground is the opposite choice.
    final Color addedForeground = owner.isLeft ? owner.diffModel.getAddedForeground()
            : owner.diffModel.getRemovedForeground();
    final Color addedBackground = owner.isLeft ? owner.diffModel.getAddedBackground(false) :
            owner.diffModel.getRemovedBackground(false);
    final Color removedBackground = owner.isLeft ? owner.diffModel.getRemovedBackground(false) :
            owner.diffModel.getAddedBackground(false);
    
    for (final InlineSegment r : typedRanges)
    {
      Color foreground = null;
      Color background = null;
      
      // A zero-width segment (start column equals end column) is shown with the insertion colours.
      if (r.getStartColumn() == r.getEndColumn())
      {
        foreground = addedForeground;
        background = addedBackground;
      }
      else if (r.getTarget().isBlank())
      {
        background = removedBackground;
        foreground = removedBackground;
      }
      else
      {
        foreground = background = owner.diffModel.getSelectionBackground(false);
      }
      
      result.add(new TextHighlight(r.getStartColumn(),
        r.getEndColumn(),
        foreground,
        background,
        r.getLabel()));
    }
    
    return result;
  }

  @Override
  public boolean hasHighlights()
  {
    return true;
  }

  @Override
  @Nullable
  public String tooltipText(final DiffStyledText textView, final int lineNumber, final boolean isWhitespace)
  {
    return isWhitespace ? TextFormat.showWhitespace(textView.getLineText(lineNumber)) : null;
  }

  @Override
  @NotNull
  public Color backgroundColor()
  {
    return owner.diffModel.getDefaultBackground();
  }

  @Override
  @NotNull
  public Color foregroundColor()
  {
    return owner.diffModel.getDefaultForeground();
  }

  /**
   * Added and removed map to their foregrounds; the assertion requires every other kind to be
   * modified, which gets the selection foreground.
   */
  @NotNull
  private Color colorFor(final Range r)
  {
    final ChangeKind kind = r.getKind();
    if (kind == ChangeKind.added)
    {
      return owner.diffModel.getAddedForeground();
    }
    if (kind == ChangeKind.removed)
    {
      return owner.diffModel.getRemovedForeground();
    }
    
    Assertions.assertTrue(kind == ChangeKind.modified);
    return owner.diffModel.getSelectionForeground();
  }
}
