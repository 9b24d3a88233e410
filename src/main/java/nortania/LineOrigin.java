/*
 * Tags each aligned row as shared, left-only or right-only; code is the byte stored per row.
 */
package nortania;

public enum LineOrigin {
    common((byte) 0),
    left((byte) 1),
    right((byte) 2);

    private static final LineOrigin [] VALUES = new LineOrigin [] { common, left, right };

    final byte code;

    LineOrigin(byte code) {
        this.code = code;
    }
}
