package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for strings.
 */
public final class StringUtils {

  private StringUtils() {
  }

  /**
   * Splits the text at each occurrence of the separator (taken literally).
   *
   * @param keepEmpty whether to keep the empty parts, e.g. between two separators in a row
   * @return the parts in text order
   */
  @NotNull
  public static List<String> split(@NotNull String text, @NotNull String separator, boolean keepEmpty) {
    List<String> parts = new ArrayList<>();
    int start = 0;
    while (true) {
      int end = text.indexOf(separator, start);
      String part = end < 0 ? text.substring(start) : text.substring(start, end);
      if (keepEmpty || !part.isEmpty()) {
        parts.add(part);
      }
      if (end < 0) {
        return parts;
      }
      start = end + separator.length();
    }
  }
}
