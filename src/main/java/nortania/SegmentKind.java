package nortania;

/**
 * The kind of a displayed line: ordinary {@code text} or {@code meta} information.
 */
public enum SegmentKind
{
  /**
   * The line is ordinary text.
   */
  text,
  
  /**
   * The line holds meta information.
   */
  meta;
}
