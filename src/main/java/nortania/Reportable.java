package nortania;

/**
 * An error that can describe itself for a bug report, with nothing sensitive in the description (no file or user
 * names).
 */
public interface Reportable {
  /**
   * Returns the description for the report.
   */
  String describe();
}
