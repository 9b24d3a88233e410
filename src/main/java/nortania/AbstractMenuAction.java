package nortania;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * The program's own menu, which the {@link FileManager} shows: a menu titled with the product's name, whose items
 * the subclass fills each time it opens.
 */
public abstract class AbstractMenuAction {

    private final BuildInfo buildInfo;

    protected AbstractMenuAction(@NotNull BuildInfo buildInfo) {
        this.buildInfo = buildInfo;
    }

    /**
     * Returns the title of the menu: the product's name.
     */
    @NotNull
    public String getTitle() {
        final String name = buildInfo.getProductName();
        return name != null ? name : "";
    }

    /**
     * Updates the action's state before its menu opens.
     */
    public abstract void onUpdate();

    /**
     * Called when the program's windows change (one opened or closed).
     */
    public abstract void onRefresh(FileManager controller);

    /**
     * Fills the menu, which is empty, with the action's items.
     */
    public abstract void populateMenu(@NotNull Menu menu, FileManager controller);
}
