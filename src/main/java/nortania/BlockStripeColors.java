package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlockStripeColors implements StripeColors {

  final DiffTextView view;

  public BlockStripeColors(final DiffTextView view) {
    this.view = view;
  }

  @Override
  public Color getBackgroundColor(final boolean active) {
    return view.palette.getBackground();
  }

  @Override
  @Nullable
  public Color getGutterColor(final int model) {
    return null;
  }

  @Override
  @Nullable
  public Color getBlockStartColor(final int model, final boolean active) {
    if (view.diffResult == null) return null;

    final ChangeSide side = view.diffResult.getSide(model);
    if (side != ChangeSide.left && side != ChangeSide.right) return null;

    if (model > 0) {
      if (view.diffResult.getSide(model - 1) == side)
        return null;
    }

    return side == ChangeSide.left ? view.palette.getRemovedForeground() : view.palette.getAddedForeground();
  }

  @Override
  @Nullable
  public Color getBlockEndColor(final int model, final boolean active) {
    if (view.diffResult == null) return null;

    final ChangeSide side = view.diffResult.getSide(model);
    if (side != ChangeSide.left && side != ChangeSide.right) return null;

    if (model < view.diffResult.getLineCount() - 1) {
      if (view.diffResult.getSide(model + 1) == side)
        return null;
    }

    return side == ChangeSide.left ? view.palette.getRemovedForeground() : view.palette.getAddedForeground();
  }

  @Override
  public List buildSegments(final int model) {
    if (view.diffResult == null) return Collections.emptyList();

    final ChangeSide side = view.diffResult.getSide(model);
    final List segments = view.diffResult.getSegments(model);
    if (segments == null) return Collections.emptyList();

    if (side != ChangeSide.left && side != ChangeSide.right)
      return Collections.emptyList();

    final boolean odd = side == ChangeSide.left;
    final List result = new ArrayList(segments.size());
    final Color main = odd ? view.palette.getAddedForeground() : view.palette.getRemovedForeground();
    final Color on = odd ? view.palette.getAddedBackground(false) : view.palette.getRemovedBackground(false);
    final Color off = odd ? view.palette.getRemovedBackground(false) : view.palette.getAddedBackground(false);

    for (final Iterator iterator = segments.iterator(); iterator.hasNext();) {
      final Segment segment = (Segment)iterator.next();
      Color color1;
      Color color2;
      if (segment.getStart() == segment.getEnd()) {
        color1 = main;
        color2 = on;
      }
      else if (segment.getRange().isEmpty()) {
        color1 = off;
        color2 = off;
      }
      else {
        color2 = view.palette.getSelectionBackground(false);
        color1 = color2;
      }

      result.add(new LineSegment(segment.getStart(), segment.getEnd(), color1, color2, segment.getTag()));
    }

    return result;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  @Nullable
  public String getLineText(final EditorText editorText, final int line, final boolean active) {
    return !active ? null : Strings.normalize(editorText.getLineContent(line));
  }

  @Override
  @NotNull
  public Color getDefaultColor() {
    return view.palette.getNeutralColor();
  }

  @Override
  @NotNull
  public Color getAltColor() {
    return view.palette.getAltNeutralColor();
  }
}
