/*
 * Read-only, index-based access to a titled list of items, where each index yields a kind, text,
 * and optional data, spans and sub-list.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ItemSource {
    @NotNull
    String getTitle();

    int getCount();

    SegmentKind getItem(int index);

    String getItemText(int index);

    @Nullable
    Object getItemData(int index);

    @Nullable
    Span[] getSpans(int index);

    @Nullable
    List getItemList(int index);
}
