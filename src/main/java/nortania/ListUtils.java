package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for lists.
 */
public final class ListUtils {

  private ListUtils() {
  }

  /**
   * @return a new list with the elements in reverse order
   */
  @NotNull
  public static <T> List<T> reversed(@NotNull List<T> list) {
    List<T> result = new ArrayList<>(list);
    Collections.reverse(result);
    return result;
  }
}
