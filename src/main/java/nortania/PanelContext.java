package nortania;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

/**
 * The context a dialog or panel opens in: the window it belongs to.
 */
public class PanelContext {

    /**
     * @param shell the window, or null for none (dialogs then open as
     *     top-level windows).
     */
    public PanelContext(@Nullable Shell shell) {
        this.shell = shell;
    }

    /**
     * Return the window, the parent of the dialogs opened in this context.
     */
    @Nullable
    public Shell getShell() {
        return shell;
    }

    @Nullable
    private final Shell shell;
}
