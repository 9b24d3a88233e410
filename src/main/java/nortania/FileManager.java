package nortania;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The program's windows as a whole: the open top-level windows, the program's own menu and the size of the
 * directory cache the File Manager's windows share. Exiting runs the tasks registered with {@link TaskRegistry}
 * (writing the settings), then closes the windows and ends the user interface.
 */
public final class FileManager implements ActionHost {

    private final AbstractMenuAction menuAction;
    private final int cacheLimit;
    private final Display display;
    private final List<AppWindow> windows = new ArrayList<>();
    private final Map<ActionKey, String> labels = new HashMap<>();

    public FileManager(@NotNull AbstractMenuAction menuAction, int cacheLimit, @NotNull Display display) {
        this.menuAction = menuAction;
        this.cacheLimit = cacheLimit;
        this.display = display;
    }

    /**
     * Returns how many directory listings the File Manager's windows keep.
     */
    public int getCacheLimit() {
        return cacheLimit;
    }

    @NotNull
    public Display getDisplay() {
        return display;
    }

    /**
     * Returns the open windows, in the order they were opened.
     */
    @NotNull
    public Collection<AppWindow> getWindows() {
        return Collections.unmodifiableList(new ArrayList<>(windows));
    }

    /**
     * Adds the window to the open ones; it leaves them when its shell is disposed. Must be called on the UI thread.
     */
    public void register(@NotNull AppWindow window) {
        if (windows.contains(window)) {
            return;
        }
        windows.add(window);
        window.getShell().addListener(SWT.Dispose, event -> {
            windows.remove(window);
            menuAction.onRefresh(this);
        });
        menuAction.onRefresh(this);
    }

    /**
     * Adds the program's own menu to the menu bar: a submenu titled with the product's name, filled each time it
     * opens.
     */
    public void createMenu(@NotNull Menu menuBar) {
        final MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
        item.setText(menuAction.getTitle());
        final Menu menu = new Menu(item);
        item.setMenu(menu);
        menu.addListener(SWT.Show, event -> {
            for (MenuItem child : menu.getItems()) {
                child.dispose();
            }
            menuAction.onUpdate();
            menuAction.populateMenu(menu, this);
        });
    }

    /**
     * Exits the program: runs the registered tasks, then closes the windows; if each window agreed to close, the
     * display is disposed, which ends the event loop. Must be called on the UI thread.
     */
    public void exit() {
        TaskRegistry.runAll();
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed()) {
                shell.close();
            }
        }
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed() && shell.isVisible()) {
                return;
            }
        }
        if (!display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Returns the labels the actions' menu items get, as the File Manager's windows set them.
     */
    @NotNull
    @Override
    public MenuSink getMenuSink() {
        return key -> labels.containsKey(key) ? labels.get(key) : FileManagerActions.REGISTRY.getLabel(key);
    }

    @Override
    public void setLabel(@NotNull ActionKey key, @NotNull String label) {
        labels.put(key, label);
    }

    @Override
    public void clearLabel(@NotNull ActionKey key) {
        labels.remove(key);
    }
}
