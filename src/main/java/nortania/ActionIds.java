package nortania;

/**
 * Keys of actions shared by several windows.
 */
public final class ActionIds {

    public static final ActionKey SHOW_TOOLS = ActionKey.of("showTools");
    public static final ActionKey SHOW_SETTINGS = ActionKey.of("showSettings");

    private ActionIds() {
    }
}
