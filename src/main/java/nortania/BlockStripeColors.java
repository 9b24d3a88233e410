/*
 * Supplies the colors and inline highlights for a diff view's stripe. It reads each model line's
 * change side from the view's diff result and takes every color from the view's diff model. Only
 * lines whose side is left or right get block boundary colors or segments. Any other side, or a
 * null diff result, yields null or an empty list. Start and end colors go only on the first and
 * last line of a run of lines that share one side, so a contiguous block is outlined once.
 */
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
    return view.diffModel.getDefaultBackground();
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

    final ChangeSide side = view.diffResult.getDiffBlock(model);
    if (side != ChangeSide.left && side != ChangeSide.right) return null;

    if (model > 0) {
      if (view.diffResult.getDiffBlock(model - 1) == side)
        return null;
    }

    return side == ChangeSide.left ? view.diffModel.getRemovedForeground() : view.diffModel.getAddedForeground();
  }

  @Override
  @Nullable
  public Color getBlockEndColor(final int model, final boolean active) {
    if (view.diffResult == null) return null;

    final ChangeSide side = view.diffResult.getDiffBlock(model);
    if (side != ChangeSide.left && side != ChangeSide.right) return null;

    if (model < view.diffResult.getCount() - 1) {
      if (view.diffResult.getDiffBlock(model + 1) == side)
        return null;
    }

    return side == ChangeSide.left ? view.diffModel.getRemovedForeground() : view.diffModel.getAddedForeground();
  }

  @Override
  public List buildSegments(final int model) {
    if (view.diffResult == null) return Collections.emptyList();

    final ChangeSide side = view.diffResult.getDiffBlock(model);
    final List segments = view.diffResult.getItemList(model);
    if (segments == null) return Collections.emptyList();

    if (side != ChangeSide.left && side != ChangeSide.right)
      return Collections.emptyList();

    // Left lines take the added colors as main and on and the removed background as off; right
    // lines swap every pair.
    final boolean odd = side == ChangeSide.left;
    final List result = new ArrayList(segments.size());
    final Color main = odd ? view.diffModel.getAddedForeground() : view.diffModel.getRemovedForeground();
    final Color on = odd ? view.diffModel.getAddedBackground(false) : view.diffModel.getRemovedBackground(false);
    final Color off = odd ? view.diffModel.getRemovedBackground(false) : view.diffModel.getAddedBackground(false);

    for (final Iterator iterator = segments.iterator(); iterator.hasNext();) {
      final InlineSegment segment = (InlineSegment)iterator.next();
      Color color1;
      Color color2;
      // Each segment falls into one of three cases. An empty column range (start equals end) draws
      // as main over on. A segment whose target is blank draws off in both slots. Any other
      // segment uses the selection background in both slots.
      if (segment.getStartColumn() == segment.getEndColumn()) {
        color1 = main;
        color2 = on;
      }
      else if (segment.getTarget().isBlank()) {
        color1 = off;
        color2 = off;
      }
      else {
        color2 = view.diffModel.getSelectionBackground(false);
        color1 = color2;
      }

      result.add(new TextHighlight(segment.getStartColumn(), segment.getEndColumn(), color1, color2, segment.getLabel()));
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
    // Only the active side gets its line text, normalized through Strings.normalize; the inactive
    // side gets null.
    return !active ? null : Strings.normalize(editorText.getLineContent(line));
  }

  @Override
  @NotNull
  public Color getDefaultColor() {
    return view.diffModel.getNeutralColor();
  }

  @Override
  @NotNull
  public Color getAltColor() {
    return view.diffModel.getAltNeutralColor();
  }
}
