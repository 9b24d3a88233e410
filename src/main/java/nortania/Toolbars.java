package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the tool bars of the windows: a row of buttons, one per action of a group.
 */
public final class Toolbars {

    private Toolbars() {
    }

    /**
     * Creates a tool bar with a button for each action of the group; a button follows the action's name, image,
     * description and enabled state, and performs the action when clicked.
     *
     * @param group the actions of the tool bar, in order, as the registry holds them
     * @param registry the registry the group belongs to
     */
    @NotNull
    public static Control create(@NotNull Iterable<? extends Action> group, @NotNull SyncRegistry registry,
                                 @NotNull Composite parent) {
        ThemedToolBar toolBar = new ThemedToolBar(parent, SWT.NONE);
        for (Action action : group) {
            Button button = new Button(toolBar, SWT.PUSH | SWT.FLAT);
            Runnable update = () -> {
                if (button.isDisposed()) {
                    return;
                }
                if (action.getImage() != null) {
                    button.setImage(action.getImage());
                    button.setText("");
                } else {
                    button.setText(action.getName() != null ? action.getName() : "");
                }
                button.setToolTipText(action.getDescription() != null ? action.getDescription() : action.getName());
                button.setEnabled(action.canExecute());
            };
            update.run();
            action.addChangeListener(update);
            button.addListener(SWT.Selection, event -> action.perform());
            button.addListener(SWT.MenuDetect, event -> {
                MenuFiller menu = action.asMenu();
                if (menu != null && button.isEnabled()) {
                    event.doit = false;
                    PopupMenus.showFillerMenu(button, menu);
                }
            });
            button.addListener(SWT.Dispose, event -> action.removeChangeListener(update));
        }
        return toolBar;
    }
}
