package nortania;

public final class MenuBuilder {
    public static void registerActions(KeyBindingRegistry registry) {
        String category = "File Manager/Viewer";
        registry.addAction(HexViewerActions.TOGGLE_HEX, "View Hex")
                .setCategory("File Manager/Viewer").setShortcut(KeyFilter.keyStroke(KeyModifiers.SHORTCUT, 72), null);
    }

    private final ActionMap actions = new ActionMap();
    private final ActionRunner menuBar;

    public MenuBuilder(Session2 session) {
        ActionContext context = session.getUiContext().getActionContext();
        menuBar = new ActionRunner();
        menuBar.addMenu(buildFileMenu(context));
        menuBar.addMenu(buildEditMenu(context));
        menuBar.addMenu(buildViewMenu());
    }

    public ActionProvider getActions() {
        return actions;
    }

    public ActionRunner getMenuBar() {
        return menuBar;
    }

    private MenuSpec buildFileMenu(ActionContext context) {
        MenuSpec fileMenu = new MenuSpec("File");
        fileMenu.addItem(ContextMenu.REFRESH, context, actions);
        fileMenu.addSeparator();
        fileMenu.addItem(SettingIds.FILE_MENU_ACTION, context, actions);
        return fileMenu;
    }

    private MenuSpec buildEditMenu(ActionContext context) {
        MenuSpec editMenu = new MenuSpec("Edit");
        editMenu.addItem(ActionIds.COPY, context, actions);
        editMenu.addItem(ActionIds.FIND, context, actions);
        return editMenu;
    }

    private MenuSpec buildViewMenu() {
        MenuSpec viewMenu = new MenuSpec("View");
        viewMenu.addLabeledItem(HexViewerActions.TOGGLE_HEX, "Hex", actions);
        return viewMenu;
    }
}
