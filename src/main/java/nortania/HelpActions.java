package nortania;

/**
 * Keys of the help actions.
 */
public final class HelpActions {

    public static final ActionKey CONTENTS = ActionKey.of("helpContents");

    private HelpActions() {
    }
}
