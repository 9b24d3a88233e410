package nortania;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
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

    /**
     * Runs the action for the controller's program on the UI thread, if it can run now; may be called from any
     * thread, and returns when the action has run.
     */
    public static void run(@NotNull com.miratra.nortania.MainController controller, @NotNull Action action) {
        AppContext2.execute(() -> {
            if (action instanceof Profile) {
                ProfileWindow.open((Profile) action, controller);
            } else {
                action.perform();
            }
        });
    }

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
    public void createMenus(@NotNull ActionLookup actions, @Nullable ToolsMenuRequest request, @NotNull Shell shell) {
        Menu bar = new Menu(shell, SWT.BAR);
        Set<Integer> menuAccelerators = new HashSet<>();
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
                    if (request != null)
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
                    if (action.getName() == null || action.getName().isEmpty())
                        // the item follows the action's name: an action without one takes the item's label
                        action.setName(item.label != null ? item.label : labelOf(item.key));
                    MenuItem menuItem = ButtonFactory.createMenuItem(action, menu);
                    if (item.label != null)
                        menuItem.setText(item.label);
                    ActionBuilder.Entry entry = FileManagerActions.REGISTRY.get(item.key);
                    int accelerator = entry != null && !entry.getAccelerators().isEmpty()
                        ? entry.getAccelerators().get(0) : 0;
                    if ((accelerator & SWT.MODIFIER_MASK) != 0
                        || (accelerator & SWT.KEYCODE_BIT) != 0 && (accelerator < SWT.ARROW_UP || accelerator > SWT.ARROW_RIGHT)) {
                        // function keys and keys with a modifier; Enter, Delete and the like stay with the text fields,
                        // and GTK fires no menu item for an arrow key without a modifier: bindKeys takes it
                        menuItem.setAccelerator(accelerator);
                        menuAccelerators.add(accelerator);
                    }
                }
            }
        }
        shell.setMenuBar(bar);
        bindKeys(actions, menuAccelerators, shell);
    }

    /**
     * Let the keys of the actions that no menu item fires (function keys and keys with a modifier, as
     * {@link FileManagerActions#REGISTRY} binds them, e.g. the viewer's "Search Next", an action's second key or
     * an arrow key) run them in the shell.
     */
    private static void bindKeys(@NotNull ActionLookup actions, @NotNull Set<Integer> menuAccelerators,
                                 @NotNull Shell shell) {
        Map<Integer, Action> byAccelerator = new HashMap<>();
        for (Object key : actions.getKeys()) {
            ActionBuilder.Entry entry = FileManagerActions.REGISTRY.get((ActionKey) key);
            Action action = actions.findAction((ActionKey) key);
            if (entry == null || action == null)
                continue;
            for (int accelerator : entry.getAccelerators())
                if ((accelerator & (SWT.KEYCODE_BIT | SWT.MODIFIER_MASK)) != 0 && !menuAccelerators.contains(accelerator))
                    byAccelerator.put(accelerator, action);
        }
        if (byAccelerator.isEmpty())
            return;
        Display display = shell.getDisplay();
        Listener filter = event -> {
            if (!event.doit || !(event.widget instanceof Control) || ((Control) event.widget).getShell() != shell)
                return;
            int keyCode = event.keyCode < 0x80 ? Character.toUpperCase(event.keyCode) : event.keyCode;
            Action action = byAccelerator.get((event.stateMask & SWT.MODIFIER_MASK) | keyCode);
            if (action != null) {
                event.doit = false;
                if (action.isCheckable())
                    // as its check item does: the action gets its new state first
                    action.setChecked(!action.isChecked());
                action.perform();
            }
        };
        display.addFilter(SWT.KeyDown, filter);
        shell.addListener(SWT.Dispose, event -> display.removeFilter(SWT.KeyDown, filter));
    }

    /**
     * The label of an item whose action has no name: the words of its key ("findNext" gives "Find Next").
     */
    @NotNull
    private static String labelOf(@NotNull ActionKey key) {
        String id = key.toString();
        StringBuilder label = new StringBuilder();
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if (i == 0)
                label.append(Character.toUpperCase(c));
            else {
                if (Character.isUpperCase(c))
                    label.append(' ');
                label.append(c);
            }
        }
        return label.toString();
    }
}
