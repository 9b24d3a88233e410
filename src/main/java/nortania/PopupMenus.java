/*
 * Builds and opens SWT popup menus from a menu provider or filler, placed under a control or tool
 * item, at the cursor, or at a given point. Each path creates a pop-up menu on a shell, lets the
 * provider populate it, then positions and shows it. Fillers are wrapped in ActionCallback first.
 * A hidden menu disposes itself later on the event loop, and that disposal is reported back to the
 * provider.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PopupMenus {
  private static final Logger log = LoggerFactory.getLogger("q.menu");

  public static void showFillerMenu(@NotNull Control control, @NotNull MenuFiller menuFiller) {
    showMenuAtControl(control, new ActionCallback(menuFiller));
  }

  public static void showMenuAtControl(@NotNull Control control, @NotNull MenuProvider menuProvider) {
    Menu menu = createMenu(menuProvider, control.getShell(), null);
    Rectangle bounds = control.getBounds();
    // Maps the control's bottom-left corner from its parent's coordinates to display coordinates
    // so the menu opens just under it; bounds x=10, y=20, height=25 give the point (10, 45) in the
    // parent before mapping.
    Point location = control.getDisplay().map(control.getParent(), null, bounds.x, bounds.y + bounds.height);
    openMenu(menu, location);
  }

  public static void showFillerMenuForItem(@NotNull ToolItem item, @NotNull MenuFiller menuFiller, @NotNull Shell shell) {
    showMenuForItem(item, new ActionCallback(menuFiller), shell);
  }

  private static void showMenuForItem(@NotNull ToolItem item, @NotNull MenuProvider menuProvider, @NotNull Shell shell) {
    // Uses the given shell rather than the item's own, and populate receives no location.
    Menu menu = createMenu(menuProvider, shell, null);
    Rectangle bounds = item.getBounds();
    Point location = item.getDisplay().map(item.getParent(), null, bounds.x, bounds.y + bounds.height);
    openMenu(menu, location);
  }

  public static void showFillerMenuAt(@NotNull MenuFiller menuFiller, int x, int y, Control relativeTo) {
    showMenuAt(new ActionCallback(menuFiller), new Point(x, y), relativeTo);
  }

  public static void showFillerMenuAtCursor(@NotNull MenuFiller menuFiller, @NotNull Control control) {
    showMenuAt(new ActionCallback(menuFiller), control.getDisplay().getCursorLocation(), control);
  }

  public static void showMenuAt(@NotNull MenuProvider menuProvider, @NotNull Point cursorLocation, Control relativeTo) {
    // populate receives no location here, though the menu still opens at the given display point.
    showMenu(menuProvider, cursorLocation, null, relativeTo.getShell());
  }

  public static void showMenuAtLocation(@NotNull MenuProvider menuProvider, @NotNull Point location, @NotNull Control relativeTo) {
    Shell shell = relativeTo.getShell();
    // The given point is relative to the control: it is converted to display coordinates for
    // placement, while the unconverted point is what populate receives.
    Point cursorLocation = relativeTo.toDisplay(location);
    showMenu(menuProvider, cursorLocation, location, shell);
  }

  @NotNull
  private static Menu createMenu(@NotNull MenuProvider menuProvider, Shell shell, @Nullable Point locationInShell) {
    Menu menu = new Menu(shell, SWT.POP_UP);
    menuProvider.populate(menu, locationInShell);
    // Reports disposal to the provider however the menu ends up being disposed.
    menu.addListener(SWT.Dispose, event -> menuProvider.onMenuDisposed(menu));
    return menu;
  }

  private static void showMenu(@NotNull MenuProvider menuProvider,
                               @NotNull Point cursorLocation,
                               @Nullable Point locationInShell,
                               @NotNull Shell shell) {
    Menu menu = createMenu(menuProvider, shell, locationInShell);
    log.debug("Showing popup for shell " + Environment.describe(shell));
    openMenu(menu, cursorLocation);
  }

  private static void openMenu(@NotNull Menu menu, @NotNull Point location) {
    menu.setLocation(location);
    // Disposal is deferred to a later turn of the event loop instead of happening inside the Hide
    // notification.
    menu.addListener(SWT.Hide, event1 -> event1.display.asyncExec(() -> menu.dispose()));
    menu.setVisible(true);
  }
}
