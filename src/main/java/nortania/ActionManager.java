package nortania;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The actions and the menu bar that the viewer windows share: the menus "File", "Edit" and "View" of
 * {@link MenuBuilder}, and the shared actions a window's own action set falls back to.
 */
public final class ActionManager {
    private final MenuBuilder menus;
    private final ActionMap actions;

    public ActionManager(@NotNull Session2 session) {
        menus = new MenuBuilder(session);
        actions = (ActionMap) menus.getActions();
        actions.register(SettingIds.FILE_MENU_ACTION, new Action("Close") {
            @Override
            protected void execute() {
                Shell shell = Display.getCurrent().getActiveShell();
                if (shell != null) {
                    shell.close();
                }
            }
        });
        actions.register(ActionIds.COPY, new Action("Copy") {
            @Override
            protected void execute() {
                // the viewer's text: its selection, as its context menu's "Copy" and Ctrl+C copy it
                Control focus = Display.getCurrent().getFocusControl();
                if (focus instanceof TextViewer && ((TextViewer) focus).getRenderer() instanceof SelectionController) {
                    ((SelectionController) ((TextViewer) focus).getRenderer()).copySelection();
                }
            }
        });
    }

    /**
     * @return the shared actions, for the keys a viewer window does not register itself
     */
    @NotNull
    public ActionLookup getActionRegistry() {
        return actions;
    }

    /**
     * @return the menu bar of the viewer windows
     */
    @NotNull
    public ActionRunner getActionRunner() {
        return menus.getMenuBar();
    }
}
