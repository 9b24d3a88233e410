/*
 * Adapts a DiffContent for MetaLinePainter. The span count is the content's line count, and metaAt
 * reads both the change kind and the item data of an index. It returns the data only when the kind
 * is meta and null otherwise, so text lines never reach the painter.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link MetaLinePainter} for a {@link DiffPane}: only meta lines carry data.
 */
class MetaRangeAdapter extends MetaLinePainter<DiffContent>
{
  final DiffPane owner;

  MetaRangeAdapter(final DiffPane owner, final DiffStyledText textView,
                   final ColorPalette diffModel, final LineAttacher attacher,
                   final LineDecorator decorator, final DiffController controller)
  {
    super(textView, diffModel, attacher, decorator, controller);
    this.owner = owner;
  }

  @Override
  protected int spanCount(final @NotNull DiffContent diffResult)
  {
    return diffResult.getCount();
  }

  @Nullable
  @Override
  protected Object metaAt(final int index, final @NotNull DiffContent diffResult)
  {
    final SegmentKind change = diffResult.getChange(index);
    final Object meta = diffResult.getItemData(index);
    return change == SegmentKind.meta ? meta : null;
  }
}
