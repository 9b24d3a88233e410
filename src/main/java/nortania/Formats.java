package nortania;

import java.text.DateFormat;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for text formats.
 */
public final class Formats {

  private Formats() {
  }

  /**
   * Lets the date format show its dates in UTC.
   *
   * @return the format
   */
  @NotNull
  public static <T extends DateFormat> T utc(@NotNull T format) {
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format;
  }
}
