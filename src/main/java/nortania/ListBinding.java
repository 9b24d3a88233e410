/*
 * Pairs a possibly null list of items with the non-null ComparisonSettings it belongs to; both are
 * fixed at construction.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ListBinding {
  private final List items;
  @NotNull
  private final ComparisonSettings source;
  
  public ListBinding(final @Nullable List newItems, final @NotNull ComparisonSettings newSource)
  {
    items = newItems;
    source = newSource;
  }
  
  @Nullable public List getItems() { return items; }
  @NotNull public ComparisonSettings getSource() { return source; }
}
