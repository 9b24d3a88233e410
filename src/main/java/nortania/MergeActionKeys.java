package nortania;

/**
 * The keys of the file compare's take actions for changes, blocks and whole files.
 */
final class MergeActionKeys {
    static final ActionKey LEFT_CHANGE = ActionKey.of("takeLeftChange");
    static final ActionKey RIGHT_CHANGE = ActionKey.of("takeRightChange");
    static final ActionKey LEFT_BLOCK = ActionKey.of("takeLeftBlock");
    static final ActionKey RIGHT_BLOCK = ActionKey.of("takeRightBlock");
    static final ActionKey ALL_LEFT = ActionKey.of("takeAllLeft");
    static final ActionKey ALL_RIGHT = ActionKey.of("takeAllRight");

    private MergeActionKeys() {
    }
}
