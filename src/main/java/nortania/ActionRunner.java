package nortania;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The menu bar of a window: its menus, built as SWT menus over the actions of
 * the window.
 */
public final class ActionRunner {

    private final List<MenuSection> sections = new ArrayList<>();
    private boolean finished;

    public void add(@NotNull MenuSection section) {
        if (finished)
            throw new IllegalStateException("menu bar is finished");
        sections.add(section);
    }

    /**
     * Close the menu bar to further menus.
     */
    public void finish() {
        finished = true;
    }

    /**
     * Return the labels of the menu items by action key; keys whose items have
     * no label of their own get the fallback's one.
     */
    @NotNull
    public Map<ActionKey, String> createLabels(@NotNull RegistryView registry, @Nullable LabelProvider fallback) {
        Map<ActionKey, String> labels = new HashMap<>();
        for (MenuSection section : sections)
            for (MenuSection.Item item : section.getItems()) {
                if (item.key == null)
                    continue;
                String label = item.label;
                if (label == null && fallback != null)
                    label = fallback.getMenuItemName(item.key);
                if (label != null)
                    labels.put(item.key, label);
            }
        return labels;
    }

    /**
     * Build the menu bar of the shell over the actions; the named submenus are
     * handed to the request.
     */
    public void createMenus(@NotNull ActionLookup actions, @NotNull ToolsMenuRequest request, @NotNull Shell shell) {
        Menu bar = new Menu(shell, SWT.BAR);
        for (MenuSection section : sections) {
            MenuItem cascade = new MenuItem(bar, SWT.CASCADE);
            cascade.setText(section.getTitle());
            Menu menu = new Menu(shell, SWT.DROP_DOWN);
            cascade.setMenu(menu);
            boolean separatorNeeded = false;
            for (MenuSection.Item item : section.getItems()) {
                if (item.submenu != null) {
                    if (separatorNeeded)
                        new MenuItem(menu, SWT.SEPARATOR);
                    separatorNeeded = false;
                    MenuItem subItem = new MenuItem(menu, SWT.CASCADE);
                    subItem.setText(item.submenu.substring(0, 1).toUpperCase() + item.submenu.substring(1));
                    Menu submenu = new Menu(shell, SWT.DROP_DOWN);
                    subItem.setMenu(submenu);
                    request.menuCreated(item.submenu, submenu);
                } else if (item.key == null) {
                    separatorNeeded = menu.getItemCount() > 0;
                } else {
                    Action action = actions.findAction(item.key);
                    if (action == null)
                        continue;
                    if (separatorNeeded)
                        new MenuItem(menu, SWT.SEPARATOR);
                    separatorNeeded = false;
                    MenuItem menuItem = ButtonFactory.createMenuItem(action, menu);
                    if (item.label != null)
                        menuItem.setText(item.label);
                }
            }
        }
        shell.setMenuBar(bar);
    }
}
