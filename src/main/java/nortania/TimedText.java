/*
 * Immutable decoded line: its text plus its start and end positions in the source, printed as
 * start-end: text.
 */
package nortania;

public final class TimedText {
    public final long start;
    public final long end;
    public final String text;

    protected TimedText(long start, long end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    @Override
    public String toString() {
        return start + "-" + end + ": " + text;
    }
}
