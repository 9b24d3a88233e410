package nortania;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu provider that lets a menu filler add the items.
 */
public final class ActionCallback implements MenuProvider {

    public ActionCallback(@NotNull MenuFiller menuFiller) {
        this.menuFiller = menuFiller;
    }

    @Override
    public void populate(@NotNull Menu menu, @Nullable Point cursorLocation) {
        MenuBuilder2 builder = new MenuBuilder2(false, menu);
        menuFiller.fillMenu(builder);
        // drops the empty submenus
        builder.getMenu();
    }

    @NotNull
    private final MenuFiller menuFiller;
}
