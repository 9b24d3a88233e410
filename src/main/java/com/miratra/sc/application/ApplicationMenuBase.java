package com.miratra.sc.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.FileManager;

/**
 * The program's entries in the application menu the operating system provides (the macOS menu named after the
 * program): About, Preferences and Quit run the program's own commands, and the program may add items after
 * Preferences. Where the system has no such menu, {@link #install} does nothing.
 */
public abstract class ApplicationMenuBase {

    /**
     * Shows the About window.
     */
    protected abstract void refreshView();

    /**
     * Shows the preferences.
     */
    protected abstract void showDetails();

    /**
     * Adds the program's own items to the menu, from the index on.
     */
    protected abstract void addMenuItems(@NotNull Menu menu, int itemIndex);

    /**
     * Hooks the items of the system's application menu, if there is one.
     *
     * @param productName the program's name, given to the display (the menu's title).
     * @param fileManager the program's windows, which Quit closes.
     */
    public void install(@NotNull String productName, @NotNull FileManager fileManager, @NotNull Display display) {
        final Menu menu = display.getSystemMenu();
        if (menu == null) {
            return;
        }
        Display.setAppName(productName);
        hook(findItem(menu, SWT.ID_ABOUT), this::refreshView);
        final MenuItem preferences = findItem(menu, SWT.ID_PREFERENCES);
        hook(preferences, this::showDetails);
        hook(findItem(menu, SWT.ID_QUIT), fileManager::exit);
        final int index = preferences != null ? menu.indexOf(preferences) + 1 : menu.getItemCount();
        addMenuItems(menu, index);
    }

    @Nullable
    private static MenuItem findItem(@NotNull Menu menu, int id) {
        for (MenuItem item : menu.getItems()) {
            if (item.getID() == id) {
                return item;
            }
        }
        return null;
    }

    private static void hook(@Nullable MenuItem item, @NotNull Runnable action) {
        if (item != null) {
            item.addListener(SWT.Selection, event -> action.run());
        }
    }
}
