package nortania;

/**
 * Ready-made callbacks for opening a compare window.
 */
public final class PanelDefaults {
    /** The callback that does nothing when the compare window is done. */
    public static final Runnable NONE = () -> {
    };

    private PanelDefaults() {
    }
}
