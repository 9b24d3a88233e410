/*
 * Builds an SWT menu tree item by item. addMenu and addSubmenu add a cascade item and return a
 * child builder that keeps the same factory choice. Separators are deferred: markSeparatorNeeded
 * only sets a flag, and the separator is inserted before the next item, so none appears first or
 * last. getMenu may only be called on the root builder. It removes cascade items whose submenu
 * stayed empty and calls finish on each listener it reaches.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MenuBuilder2 {
  private final List children;
  private final Menu menu;
  private final boolean useAlternateFactory;
  private final MenuItem menuItem;
  private SearchInput listener;
  private boolean separatorPending;

  public MenuBuilder2(boolean useAlternativeFactory, @NotNull Menu menu) {
    this(useAlternativeFactory, menu, null);
  }

  /**
   * A non-null menuItem marks a child builder; its drop-down menu is owned by that cascade item.
   */
  private MenuBuilder2(boolean useAlternativeFactory, @NotNull MenuItem menuItem) {
    this(useAlternativeFactory, new Menu(menuItem), menuItem);
  }

  private MenuBuilder2(boolean useAlternativeFactory, @NotNull final Menu menu, @Nullable MenuItem menuItem) {
    children = new ArrayList();
    // Each builder starts with its own SearchInput; every item made by addItemOrDefault is
    // registered with it unless setMenuListener replaces it.
    listener = SearchInput.create();
    this.menuItem = menuItem;
    this.useAlternateFactory = useAlternativeFactory;
    this.menu = menu;
  }

  public boolean isEmpty() {
    return menu.getItemCount() == 0;
  }

  public void markSeparatorNeeded() {
    // On an empty menu this clears the flag rather than setting it. Repeated calls before the next
    // item still yield one separator.
    separatorPending = menu.getItemCount() > 0;
  }

  public void addItem(@NotNull Action action) {
    addItemOrDefault(action, true);
  }

  public void addItemWithoutDefault(@NotNull Action action) {
    addItemOrDefault(action, false);
  }

  public MenuBuilder2 addMenu(String s) {
    return addSubmenu(Translations.translateNonNull(s, ComponentType.menuItem, menu.getShell()));
  }

  public MenuBuilder2 addSubmenu(String s) {
    insertSeparatorIfNeeded();
    MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
    MenuBuilder2 submenu = new MenuBuilder2(useAlternateFactory, menuItem);
    children.add(submenu);
    menuItem.setMenu(submenu.menu);
    menuItem.setText(s);
    return submenu;
  }

  public void addEntry(String s) {
    addDisabledEntry(Texts.get(s));
  }

  public void addDisabledEntry(String s) {
    Assertions.assertTrue(Strings.nullIfEmpty(s) != null);
    s = Translations.translateNonNull(s, ComponentType.menuItem, menu.getShell());
    // A tab separates the label from the accelerator text. On macOS only the label before the tab
    // is escaped; elsewhere the whole string, tab included, goes through Mnemonics.escape.
    int tabIndex = s.indexOf('\t');
    if(Platform.isMac() && tabIndex >= 0) {
      // only the part before the tab is escaped
      String menuTitle = s.substring(0, tabIndex);
      s = Mnemonics.escape(menuTitle) + s.substring(tabIndex);
    }
    else {
      s = Mnemonics.escape(s);
    }
    insertSeparatorIfNeeded();
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText(s);
    menuItem.setEnabled(false);
  }

  @NotNull
  public Menu getMenu() {
    // Fails on child builders, whose menus are reached through the root.
    Assertions.assertTrue(menuItem == null);
    refreshSubmenus();
    return menu;
  }

  public void setMenuListener(@NotNull final SearchInput listener) {
    this.listener = listener;
  }

  private void refreshSubmenus() {

    // An empty menu returns early, so its children are not pruned and finish is not called.
    if(menu.getItemCount() == 0) {
      return;
    }

    for(Object o : children) {
      MenuBuilder2 builder = (MenuBuilder2)o;
      if(builder.menu.getItemCount() == 0) {
        // Removes the cascade item that led to the empty submenu.
        builder.menuItem.dispose();
      }
      else {
        builder.refreshSubmenus();
      }
    }
    listener.finish();
  }

  private void addItemOrDefault(Action action, boolean asDefault) {
    insertSeparatorIfNeeded();
    MenuItem menuItem = createMenuItem(action);
    listener.add(menuItem);
    // addItem always requests default status, so a second addItem on the same menu fails the
    // assertion. addItemWithoutDefault does so only when the action itself is a default action.
    if(asDefault || action.isDefaultAction()) {
      Assertions.assertTrue(menu.getDefaultItem() == null, "only one default menu item allowed");
      menu.setDefaultItem(menuItem);
    }
  }

  private MenuItem createMenuItem(Action action) {
    return useAlternateFactory ? ButtonFactory.createAlternateMenuItem(action, menu) : ButtonFactory.createMenuItem(action, menu);
  }

  private void insertSeparatorIfNeeded() {
    if(!separatorPending) return;
    new MenuItem(menu, SWT.SEPARATOR);
    separatorPending = false;
  }
}
