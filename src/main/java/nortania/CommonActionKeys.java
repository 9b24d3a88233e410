package nortania;

/**
 * Keys of actions every window has.
 */
public final class CommonActionKeys {

    public static final ActionKey HELP_TOPIC = ActionKey.of("helpTopic");

    private CommonActionKeys() {
    }
}
