package nortania;

/**
 * Keys of the viewer window: its File-menu action and the name under which its action set holds the window's
 * dialog context.
 */
public final class SettingIds {

    /** Closes the viewer window (File menu). */
    public static final ActionKey FILE_MENU_ACTION = ActionKey.of("closeWindow");

    /** The action-set setting that holds the viewer window's {@link PanelContext}. */
    public static final String VIEWER = "viewer";

    private SettingIds() {
    }
}
