package nortania;

/**
 * A run of lines: start inclusive, end exclusive.
 */
final class LineSpan {
    final int start;
    final int end;

    LineSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return start + ".." + end;
    }
}
