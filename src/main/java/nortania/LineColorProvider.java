package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LineColorProvider implements LineColors
{
  final SideTextView owner;

  public LineColorProvider(final SideTextView owner)
  {
    this.owner = owner;
  }

  @Override
  public Color defaultColor(final boolean dronable)
  {
    return owner.palette.getDefaultColor();
  }

  @Override
  @Nullable
  public Color noColor(final int lineNumber)
  {
    return null;
  }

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
    if (onTop != null && (onTop.lineFor(owner.isLeft) == line))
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
    if (onTop != null && (onTop.endLineFor(owner.isLeft) == line + 1))
    {
      return colorFor(onTop);
    }
    
    return null;
  }

  @Override
  public List rowHighlights(final int lineNumber)
  {
    if (owner.diffModel2 == null)
    {
      return Collections.emptyList();
    }
    
    final List ranges = owner.diffModel2.getRangesAt(lineNumber);
    if (ranges == null)
    {
      return Collections.emptyList();
    }
    
    final List<RangeHighlight> result = new ArrayList<RangeHighlight>(ranges.size());
    
    @SuppressWarnings("unchecked")
    final List<LineRange> typedRanges = ranges;
    
    final Color addedForeground = owner.isLeft ? owner.palette.getAddedForeground()
            : owner.palette.getRemovedForeground();
    final Color addedBackground = owner.isLeft ? owner.palette.getAddedBackground(false) :
            owner.palette.getRemovedBackground(false);
    final Color removedBackground = owner.isLeft ? owner.palette.getRemovedBackground(false) :
            owner.palette.getAddedBackground(false);
    
    for (final LineRange r : typedRanges)
    {
      Color foreground = null;
      Color background = null;
      
      if (r.getStart() == r.getEnd())
      {
        foreground = addedForeground;
        background = addedBackground;
      }
      else if (r.getRange().isBlank())
      {
        background = removedBackground;
        foreground = removedBackground;
      }
      else
      {
        foreground = background = owner.palette.getSelectionBackground(false);
      }
      
      result.add(new RangeHighlight(r.getStart(),
        r.getEnd(),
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
    return owner.palette.getDefaultBackground();
  }

  @Override
  @NotNull
  public Color foregroundColor()
  {
    return owner.palette.getDefaultForeground();
  }

  @NotNull
  private Color colorFor(final Range r)
  {
    final ChangeKind kind = r.getKind();
    if (kind == ChangeKind.added)
    {
      return owner.palette.getAddedForeground();
    }
    if (kind == ChangeKind.removed)
    {
      return owner.palette.getRemovedForeground();
    }
    
    Assert.isTrue(kind == ChangeKind.modified);
    return owner.palette.getSelectionForeground();
  }
}
