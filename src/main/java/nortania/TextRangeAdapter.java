/*
 * Adapts a DiffDocument for MetaLinePainter: the span count is getCount, and metaAt returns
 * getItemData as it is, null included, without checking the line's kind.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link MetaLinePainter} for a {@link DiffTextView}.
 */
class TextRangeAdapter extends MetaLinePainter<DiffDocument>
{
  final DiffTextView owner;

  TextRangeAdapter(final DiffTextView owner, final DiffStyledText textView,
                   final ColorPalette diffModel, final LineAttacher attacher,
                   final LineDecorator decorator, final DiffController controller)
  {
    super(textView, diffModel, attacher, decorator, controller);
    this.owner = owner;
  }

  @Override
  protected int spanCount(final @NotNull DiffDocument diffResult)
  {
    return diffResult.getCount();
  }

  @Nullable
  @Override
  protected Object metaAt(final int index, final @NotNull DiffDocument diffResult)
  {
    return diffResult.getItemData(index);
  }
}
