package nortania;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the buttons and menu items of actions. Each one shows the action's
 * name, description and image, is enabled as the action says (and follows
 * it when it changes), and runs the action when chosen.
 */
public final class ButtonFactory {

    private ButtonFactory() {
    }

    /**
     * Create a push button for the action.
     */
    @NotNull
    public static Button createButton(@NotNull Action action, @NotNull Composite parent) {
        Button button = new Button(parent, SWT.PUSH);
        Runnable update = () -> {
            boolean renamed = button.getLayoutData() != null && !button.getText().equals(textOf(action));
            button.setText(textOf(action));
            if (renamed)
                // a new name ("Search"/"Stop") may need another width
                button.getParent().layout(new Control[] {button});
            button.setImage(action.getImage());
            button.setToolTipText(action.getDescription());
            button.setEnabled(action.canExecute());
        };
        bind(action, button, update);
        return button;
    }

    /**
     * Create a menu item for the action at the end of the menu.
     */
    @NotNull
    public static MenuItem createMenuItem(@NotNull Action action, @NotNull Menu menu) {
        return createMenuItem(action, menu, menu.getItemCount(), true);
    }

    /**
     * Create a menu item for the action at the end of the menu, showing only
     * the action's text, without its image.
     */
    @NotNull
    public static MenuItem createAlternateMenuItem(@NotNull Action action, @NotNull Menu menu) {
        return createMenuItem(action, menu, menu.getItemCount(), false);
    }

    /**
     * Insert menu items for the actions into the menu, starting at the index.
     */
    public static void fillMenu(@NotNull Collection<? extends Action> actions, @NotNull Menu menu, int index) {
        for (Action action : actions)
            createMenuItem(action, menu, index++, true);
    }

    @NotNull
    private static MenuItem createMenuItem(@NotNull Action action, @NotNull Menu menu, int index, boolean withImage) {
        boolean check = action.isCheckable() || action.isChecked();
        MenuItem item = new MenuItem(menu, check ? SWT.CHECK : SWT.PUSH, index);
        Runnable update = () -> {
            item.setText(textOf(action));
            if (check)
                item.setSelection(action.isChecked());
            if (withImage)
                item.setImage(action.getImage());
            item.setToolTipText(action.getDescription());
            item.setEnabled(action.canExecute());
        };
        bind(action, item, update);
        return item;
    }

    /**
     * Show the action in the widget now and whenever it changes, and run the
     * action when the widget is chosen.
     */
    private static void bind(@NotNull Action action, @NotNull Widget widget, @NotNull Runnable update) {
        update.run();
        Runnable listener = () -> {
            if (!widget.isDisposed())
                update.run();
        };
        action.addChangeListener(listener);
        widget.addListener(SWT.Dispose, event -> action.removeChangeListener(listener));
        widget.addListener(SWT.Selection, event -> perform(action, widget));
    }

    /**
     * Runs the action chosen with the widget; a check item that was toggled hands the action its new state first.
     */
    static void perform(@NotNull Action action, @NotNull Widget widget) {
        if (widget instanceof MenuItem && (widget.getStyle() & SWT.CHECK) != 0)
            action.setChecked(((MenuItem) widget).getSelection());
        action.perform();
    }

    @NotNull
    private static String textOf(@NotNull Action action) {
        String name = action.getName();
        return name != null ? name : "";
    }
}
