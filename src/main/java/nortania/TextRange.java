/*
 * Half-open character range from start up to an exclusive end; for start 6 and length 4,
 * contains(6) is true and contains(10) false.
 */
package nortania;

final class TextRange {
   protected final int start;
   protected final int end;
   protected final int length;

   protected TextRange(int start, int length) {
      this.start = start;
      this.length = length;
      this.end = start + length;
   }

   protected boolean contains(int offset) {
      return offset >= this.start && offset < this.end;
   }
}
