package nortania;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * A submenu that has just been created, such as the Tools menu.
 */
public final class ToolsMenuEntry {

    @NotNull
    private final String id;
    @NotNull
    private final Menu menu;

    public ToolsMenuEntry(@NotNull String id, @NotNull Menu menu) {
        this.id = id;
        this.menu = menu;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public Menu getMenu() {
        return menu;
    }
}
