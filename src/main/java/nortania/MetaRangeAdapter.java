package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link MetaLinePainter} for a {@link SideTextView}: only meta lines carry data.
 */
class MetaRangeAdapter extends MetaLinePainter<MetaLines>
{
  final SideTextView owner;

  MetaRangeAdapter(final SideTextView owner, final DiffStyledText textView,
                   final DiffColors diffModel, final LineAttacher attacher,
                   final LineDecorator decorator, final DiffController controller)
  {
    super(textView, diffModel, attacher, decorator, controller);
    this.owner = owner;
  }

  @Override
  protected int spanCount(final @NotNull MetaLines diffResult)
  {
    return diffResult.getCount();
  }

  @Nullable
  @Override
  protected Object metaAt(final int index, final @NotNull MetaLines diffResult)
  {
    final SegmentKind change = diffResult.getChange(index);
    final Object meta = diffResult.getMetaData(index);
    return change == SegmentKind.meta ? meta : null;
  }
}
