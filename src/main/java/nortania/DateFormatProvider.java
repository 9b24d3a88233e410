package nortania;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Provider of a {@link DateFormat} to be used for formatting
 */
public interface DateFormatProvider {
  /**
   * FileOperationErrorHandler calls this once in its constructor and keeps the returned format.
   */
  @NotNull
  DateFormat getDateFormat();
}
