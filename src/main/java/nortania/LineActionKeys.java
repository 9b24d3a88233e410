package nortania;

/**
 * The keys of the file compare's take actions for single lines.
 */
final class LineActionKeys {
    static final ActionKey LEFT_LINE = ActionKey.of("takeLeftLine");
    static final ActionKey RIGHT_LINE = ActionKey.of("takeRightLine");

    private LineActionKeys() {
    }
}
