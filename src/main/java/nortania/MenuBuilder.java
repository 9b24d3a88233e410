/*
 * Registers the hex toggle action with its label, group and key binding. It also builds a menu bar
 * of File, Edit and View sections whose items all share the one ActionMap returned by getActions.
 */
package nortania;

public final class MenuBuilder {
    public static void registerActions(ActionBuilder registry) {
        String category = "File Manager/Viewer";
        registry.add(HexViewerActions.TOGGLE_HEX, "View Hex")
                .setGroup("File Manager/Viewer").setKeys(KeyModifiers.PRIMARY, 72);
    }

    private final ActionMap actions = new ActionMap();
    private final ActionRunner menuBar;

    public MenuBuilder(Session2 session) {
        // File and Edit items are bound through the session's action context, while the View item
        // takes the label Hex instead.
        ActionContext context = session.getActionContext();
        menuBar = new ActionRunner();
        menuBar.add(buildFileMenu(context));
        menuBar.add(buildEditMenu(context));
        menuBar.add(buildViewMenu());
    }

    public ActionProvider getActions() {
        return actions;
    }

    public ActionRunner getMenuBar() {
        return menuBar;
    }

    private MenuSection buildFileMenu(ActionContext context) {
        MenuSection fileMenu = new MenuSection("File");
        fileMenu.addItem(ContextMenu.REFRESH, context, actions);
        // The separator sits between the refresh item and the file menu action.
        fileMenu.addSeparator();
        fileMenu.addItem(SettingIds.FILE_MENU_ACTION, context, actions);
        return fileMenu;
    }

    private MenuSection buildEditMenu(ActionContext context) {
        MenuSection editMenu = new MenuSection("Edit");
        editMenu.addItem(ActionIds.COPY, context, actions);
        editMenu.addItem(ActionIds.FIND, context, actions);
        return editMenu;
    }

    private MenuSection buildViewMenu() {
        MenuSection viewMenu = new MenuSection("View");
        viewMenu.addItem(HexViewerActions.TOGGLE_HEX, "Hex", actions);
        return viewMenu;
    }
}
