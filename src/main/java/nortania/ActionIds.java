package nortania;

/**
 * Keys of actions shared by several windows.
 */
public final class ActionIds {

    /**
     * SEARCH's id is "find", and FIND is that same key, not a second action.
     */
    public static final ActionKey SHOW_TOOLS = ActionKey.of("showTools");
    public static final ActionKey SHOW_SETTINGS = ActionKey.of("showSettings");
    /** Copies the selected text to the clipboard. */
    public static final ActionKey COPY = ActionKey.of("copy");
    /** Asks for a text and searches it (the viewer's "Find"). */
    public static final ActionKey SEARCH = ActionKey.of("find");
    /** The menu item of {@link #SEARCH}. */
    public static final ActionKey FIND = SEARCH;
    /** Searches the last text again. */
    public static final ActionKey SEARCH_NEXT = ActionKey.of("findNext");

    /**
     * Holds keys only; never created.
     */
    private ActionIds() {
    }
}
