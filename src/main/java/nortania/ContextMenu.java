/*
 * Builds and owns the file manager's command set. The constructor binds the action keys to action
 * objects in menuModel, registering each key with the key registry, and then hands itself to the
 * file-manager action host; dispose removes it again. show builds the menus from menuModel, and
 * once the tools menu exists, rebuildToolsMenu replaces its tool items and refills the tools set.
 * createContextMenu returns a filler that assembles the per-entry context menu from the registered
 * actions, user tools, alternative editors and, on Windows, shell verbs read from the registry.
 * ActionSource and the per-item action classes read the tools set and the environment and shell
 * host fields.
 */
package nortania;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.nio.file.Path;
import java.text.ParseException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class ContextMenu {

    /**
     * Identifiers under which the constructor registers actions in menuModel; HELP_TOPIC,
     * SHOW_TOOLS and SHOW_SETTINGS reuse keys defined elsewhere instead of calling ActionKey.of
     * here.
     */
    public static final ActionKey ABOUT = ActionKey.of("about");
    public static final ActionKey CHANGE_DRIVE_LEFT = ActionKey.of("changeDriveLeft");
    public static final ActionKey CHANGE_DRIVE_RIGHT = ActionKey.of("changeDriveRight");
    public static final ActionKey CHANGE_PATH = ActionKey.of("changePath");
    public static final ActionKey CHECK_FOR_NEW_VERSION = ActionKey.of("checkForNewVersion");
    public static final ActionKey CHECK_FOR_LATEST_BUILD = ActionKey.of("checkForLatestBuild");
    public static final ActionKey CHECKSUM = ActionKey.of("checksum");
    public static final ActionKey HELP_TOPIC = CommonActionKeys.HELP_TOPIC;
    public static final ActionKey COMPARE_DIRS = ActionKey.of("compareDirs");
    public static final ActionKey COMPARE_FILES = ActionKey.of("compareFiles");
    public static final ActionKey CONTACT_SUPPORT = ActionKey.of("contactSupport");
    public static final ActionKey COPY_DIR = ActionKey.of("copyDir");
    public static final ActionKey COPY_NAME = ActionKey.of("copyName");
    public static final ActionKey COPY_PATH = ActionKey.of("copyPath");
    public static final ActionKey COPY_TO = ActionKey.of("copyTo");
    public static final ActionKey COPY_FOR_PASTE = ActionKey.of("copyForPaste");
    public static final ActionKey CUT_FOR_PASTE = ActionKey.of("cutForPaste");
    public static final ActionKey EDIT_NEW = ActionKey.of("editNew");
    public static final ActionKey CREATE_DIR = ActionKey.of("createDir");
    public static final ActionKey DELETE_PHYSICALLY = ActionKey.of("deletePhysically");
    public static final ActionKey DELETE_TO_TRASH = ActionKey.of("deleteToTrash");
    public static final ActionKey DIR_SIZE = ActionKey.of("dirSize");
    public static final ActionKey EDIT = ActionKey.of("edit");
    public static final ActionKey EXIT = ActionKey.of("exit");
    public static final ActionKey FAVORITE = ActionKey.of("favorite");
    public static final ActionKey SHOW_TOOLS = ActionIds.SHOW_TOOLS;
    public static final ActionKey GOTO = ActionKey.of("goto");
    public static final ActionKey GOTO_NEXT = ActionKey.of("gotoNext");
    public static final ActionKey GOTO_PARENT = ActionKey.of("gotoParent");
    public static final ActionKey GOTO_PREV = ActionKey.of("gotoPrev");
    public static final ActionKey LICENSE_AGREEMENT = ActionKey.of("licenseAgreement");
    public static final ActionKey LINK = ActionKey.of("link");
    public static final ActionKey MERGE_FILES = ActionKey.of("mergeFiles");
    public static final ActionKey MOVE_TO = ActionKey.of("moveTo");
    public static final ActionKey NEW_WINDOW = ActionKey.of("newWindow");
    public static final ActionKey OPEN = ActionKey.of("open");
    public static final ActionKey PACK = ActionKey.of("pack");
    public static final ActionKey SHOW_SETTINGS = ActionIds.SHOW_SETTINGS;
    public static final ActionKey PREFERENCES = ActionKey.of("preferences");
    public static final ActionKey PROPERTIES = ActionKey.of("properties");
    public static final ActionKey RECENT_PATH = ActionKey.of("recentPath");
    public static final ActionKey RENAME = ActionKey.of("rename");
    public static final ActionKey REFRESH = ActionKey.of("refresh");
    public static final ActionKey REMEMBER_SORTING = ActionKey.of("rememberSorting");
    public static final ActionKey REMEMBER_SORTING_AUTOMATICALLY = ActionKey.of("rememberSortingAutomatically");
    public static final ActionKey REMEMBER_SORTING_MANUALLY = ActionKey.of("rememberSortingManually");
    public static final ActionKey REMEMBER_SORTING_FOR_DIR = ActionKey.of("rememberSortingForDir");
    public static final ActionKey REGISTER = ActionKey.of("register");
    public static final ActionKey SELECT_ADD = ActionKey.of("selectAdd");
    public static final ActionKey SELECT_INVERT = ActionKey.of("selectInvert");
    public static final ActionKey SELECT_REMOVE = ActionKey.of("selectRemove");
    public static final ActionKey SELECT = ActionKey.of("select");
    public static final ActionKey SELECT_UNEQUAL = ActionKey.of("selectUnequal");
    public static final ActionKey SET_TIME = ActionKey.of("setTime");
    public static final ActionKey SHOW_HIDDEN = ActionKey.of("showHidden");
    public static final ActionKey SSH = ActionKey.of("ssh");
    public static final ActionKey UNPACK = ActionKey.of("unpack");
    public static final ActionKey VIEWER = ActionKey.of("viewer");
    public static final ActionKey WIPE = ActionKey.of("wipe");

    /**
     * Keyed actions, filled entirely by the constructor; ActionSource, show and the context-menu
     * filler all look actions up here.
     */
    final ActionRegistry menuModel = new ActionRegistry();
    /**
     * User tools currently shown in the tools menu, cleared and refilled by rebuildToolsMenu; the
     * linked set keeps the order in which forEachTool reports them, which is also the order the
     * context menu lists them.
     */
    final Set<ToolCommandAction> tools = new LinkedHashSet<>();

    private final FileManagerActions menuHost;
    private final ActionStore actionRegistry;
    private final KeyRegistry keyRegistry;
    private final FolderComparison app;
    final FileInfo environment;
    private final MainPage settings;
    final PanelContext shellHost;
    private final ToolsStore associations;
    /**
     * Null until show's tools-menu callback runs; rebuildToolsMenu does nothing while it is null.
     */
    private Menu toolsMenu;

    public ContextMenu(
        FolderComparison app,
        Browser leftBrowser,
        Browser rightBrowser,
        ViewContext ViewContext,
        MainPage settings,
        FileInfo environment,
        ObservableFlag flag,
        ConnectionHelper connection
    ) {
        // The host and registries come first because registerAction needs keyRegistry before any
        // action is registered.
        this.menuHost = ViewContext.getFileManagerActions().get();
        this.actionRegistry = ViewContext.getActionStore().get();
        this.keyRegistry = menuHost.getRegistry();

        this.app = app;
        this.environment = environment;
        this.settings = settings;
        this.shellHost = settings.getPanelContext();

        final FileOperations fileOperations = ViewContext.getFileOperations();
        final AppServices appServices = ViewContext.getAppServices();
        final AppSettings appSettings = appServices.getSynchronizer();

        associations = appSettings.getTools();

        final ActionHandler actionHandler = ViewContext.getActionHandler();
        // The factory wraps an ActionSource over this menu, which reads menuModel and tools only
        // when asked, so it can be built before any action is registered here.
        final ActionFactory actionFactory = createActionFactory(app, settings, appServices, appSettings);

        // On macOS, About, Exit, License Agreement and Preferences are not registered at all, so
        // menuModel has no action for those keys there.
        if (!Platform.isMac())
            registerRunnable(ABOUT, () -> actionHandler.showAbout(shellHost));
        registerRunnable(CHANGE_DRIVE_LEFT, ( ) -> leftBrowser.changeDrive());
        registerRunnable(CHANGE_DRIVE_RIGHT, ( ) -> rightBrowser.changeDrive());
        // The same factory yields the change-path, recent-path and path-menu actions, chosen by
        // the integer argument.
        registerAction(CHANGE_PATH, actionFactory.createAction(2));
        registerRunnable(CHECK_FOR_NEW_VERSION, () -> actionHandler.checkForNewVersion(shellHost));
        registerRunnable(CHECK_FOR_LATEST_BUILD, () -> actionHandler.checkForLatestBuild(shellHost));
        registerAction(CHECKSUM, new ChecksumAction(fileOperations, appServices.getSettings(), appServices.getTaskRunner(), app, settings));
        registerAction(COMPARE_DIRS, new MoveOperation(app, actionHandler, shellHost));
        registerAction(COMPARE_FILES, new CopyOperation(app, actionHandler, shellHost));
        registerRunnable(CONTACT_SUPPORT, () -> actionHandler.contactSupport(shellHost));
        registerAction(MERGE_FILES, new ApplyConfigTask(actionHandler, shellHost));
        registerAction(HELP_TOPIC, settings.getHelpTopicAction());
        registerAction(COPY_DIR, DisplayAction.newPathItem(app, settings));
        registerAction(COPY_NAME, DisplayAction.newStringItem(app, settings));
        registerAction(COPY_PATH, DisplayAction.newNameItem(app, settings));
        registerAction(COPY_TO, new TransferAction(app, settings, ViewContext));
        registerAction(COPY_FOR_PASTE, new TransferAction2(false, app, ViewContext));
        registerAction(CUT_FOR_PASTE, new TransferAction2( true, app, ViewContext));
        registerAction(CREATE_DIR, new CreateDirAction(app, settings, fileOperations));
        registerAction(EDIT_NEW, new EditNewAction(app, settings, fileOperations));
        registerAction(DELETE_PHYSICALLY, new DeletePhysicallyAction(app, settings, ViewContext.getFileOperations()));
        registerAction(DELETE_TO_TRASH, new DeleteToTrashAction(app, settings, appServices.getTrash(), fileOperations));
        registerAction(DIR_SIZE, new DirSizeAction(app, settings));
        registerAction(EDIT, new EditAction(associations.getAssociations(), app, settings, environment, shellHost));
        if (!Platform.isMac())
            registerRunnable(EXIT, () -> settings.getWindow().close());
        registerAction(FAVORITE, new FavoriteAction(actionHandler, appSettings.getFavorites(), app, shellHost));
        registerAction(SHOW_TOOLS, new FindAction(app, settings, environment, menuModel, actionHandler));
        registerAction(GOTO, OpenFileAction.createGotoParent(associations, ViewContext.getArchiveOpener(), app, settings, environment));
        registerAction(GOTO_NEXT, new ForwardHistoryMenu(app));
        registerAction(GOTO_PARENT, new GoUpAction(app));
        registerAction(GOTO_PREV, new BackHistoryMenu(app));
        if (!Platform.isMac())
            registerRunnable(LICENSE_AGREEMENT, () -> actionHandler.showLicenseAgreement(shellHost));
        registerAction(LINK, new LinkAction(app, settings, ViewContext));
        registerAction(MOVE_TO, new MoveAction(app, settings, ViewContext));
        registerAction(NEW_WINDOW, new DialogOpenTask(ViewContext));
        registerAction(OPEN, OpenFileAction.createOpen(associations, ViewContext.getArchiveOpener(), app, settings, environment));
        registerAction(PACK, new PackAction(app, settings, fileOperations));
        registerAction(SHOW_SETTINGS, new ShowSettingsAction(app, settings, ViewContext));
        if (!Platform.isMac())
            registerRunnable(PREFERENCES, () -> actionHandler.showPreferences(null, shellHost));
        registerAction(PROPERTIES, new AttributesPropertyHandler(app, settings, fileOperations));
        registerAction(RECENT_PATH, actionFactory.createAction(1));
        registerRunnable(REGISTER, () -> actionHandler.register(shellHost));
        registerAction(RENAME, new RenameAction(app, settings, ViewContext.getFileOperations()));
        // Refresh reloads both panels, current and other, in one action.
        registerRunnable(REFRESH, ( ) -> {
            app.getCurrent().refresh();
            app.getOther().refresh();
        });
        // The four sorting actions share one PathSortings store; the two
        // RememberAutomaticallyAction instances differ only in their boolean flag.
        PathSortings pathSortings = appSettings.getSortings();
        registerAction(REMEMBER_SORTING, new MarkFlaggedAction(pathSortings, app));
        registerAction(REMEMBER_SORTING_AUTOMATICALLY, new RememberAutomaticallyAction(pathSortings, app, true));
        registerAction(REMEMBER_SORTING_MANUALLY, new RememberAutomaticallyAction(pathSortings, app, false));
        registerAction(REMEMBER_SORTING_FOR_DIR, new ClearFlaggedAction(pathSortings, app));
        registerAction(SELECT_ADD, new SelectPatternAction(true, app, shellHost));
        registerAction(SELECT_INVERT, SelectPatternAction.createInvert(app));
        registerAction(SELECT_REMOVE, new SelectPatternAction( false, app, shellHost));
        registerAction(SELECT, SelectPatternAction.createSelect(app));
        registerAction(SELECT_UNEQUAL, new DuplicateRemovalAction(app));
        registerAction(SHOW_HIDDEN, new OptionPanel(flag));
        registerAction(SET_TIME, new SetTimeAction(app, settings, fileOperations));
        registerAction(SSH, new RefreshAction(app, connection));
        registerAction(UNPACK, new UnpackAction(app, associations, settings, environment, ViewContext));
        registerAction(VIEWER, new OpenFileAction2(app, settings));
        registerAction(WIPE, new WipeAction(app, settings, fileOperations));
        registerAction(PathMenuKeys.PATH_MENU, actionFactory.createAction(3));

        // Handing this menu to the host comes last, so the host receives it with menuModel already
        // filled; dispose reverses this.
        menuHost.addAction(this);
    }

    public ActionLookup getMenuModel() {
        return menuModel;
    }

    public void dispose() {
        menuHost.removeAction(this);
    }

    public void show(Shell shell) {
        // Menu configuration is collected from the main page first. The tools callback is attached
        // before createMenus so that, if the manager reports a "tools" menu, that menu is
        // remembered and filled with tools right away.
        ToolsMenuRequest request = new ToolsMenuRequest();
        settings.configureMenus(request);
        request.onMenu("tools", new Consumer<ToolsMenuEntry>() {
            @Override
            public void accept(ToolsMenuEntry entry) {
                toolsMenu = entry.getMenu();
                rebuildToolsMenu();
            }
        });
        menuHost.getMenuManager().createMenus(menuModel, request, shell);
    }

    /**
     * Registers every keyed action and every current tool with the action store; tools created by
     * a later rebuildToolsMenu are registered there one by one.
     */
    void registerActions() {
        for (Action action : menuModel.getActions())
            actionRegistry.register(action);
        for (Action action : tools)
            actionRegistry.register(action);
    }

    void rebuildToolsMenu() {
        if (toolsMenu == null)
            return;
        // Collects the menu items that remain after clearing, then the new tool items; finish is
        // called once, after both have been added.
        final SearchInput searchInput = SearchInput.create();

        // Clear existing remaining items
        for (int n = toolsMenu.getItemCount(); n-- > 0; ) {
            // Walking from the last item to the first lets items be disposed without shifting the
            // indices still to be visited. Items tagged with an AbstractTask2 are released and
            // disposed, items tagged with the marker string are disposed, and all others are kept
            // and handed to searchInput in reverse menu order.
            final MenuItem menuItem = toolsMenu.getItem(n);
            final Object data = menuItem.getData("miratra.tool");
            if (data instanceof AbstractTask2) {
                final AbstractTask2 entry = (AbstractTask2) data;
                entry.release();
                menuItem.dispose();
            } else if (data == "miratra.tool") {
                menuItem.dispose();
            } else {
                searchInput.add(menuItem);
            }
        }

        // Add new items
        tools.clear();
        menuHost.forEachTool(new BiConsumer<ActionKey, ToolEntry>() {
            @Override
            public void accept(ActionKey key, ToolEntry entry) {
                final ToolCommandAction tool = new ToolCommandAction(entry, app, environment, shellHost);
                tools.add(tool);

                tool.setKey(key);
                actionRegistry.register(tool);

                final MenuItem menuItem = ButtonFactory.createMenuItem(tool, toolsMenu);
                menuItem.setData("miratra.tool", tool);
                searchInput.add(menuItem);
            }
        });

        searchInput.finish();
    }

    public MenuFiller createContextMenu() {
        return new MenuFiller() {
            @Override
            public void fillMenu(@NotNull MenuBuilder2 menu) {
                // Open always comes first. The entry-specific part needs both a current file
                // system and a current entry that is not missing, so if either is null, only the
                // fixed groups below Open appear.
                menu.addItem(menuModel.getAction(OPEN));

                final LocalFileSystem fileSystem = app.getCurrentFile();
                final FileEntry2 entry = app.getCurrentDiff();
                if (fileSystem != null && entry != null && !entry.isMissing()) {
                    // Edit, alternative editors and tools apply only to files. Archive members get
                    // no alternative editors, and a tool is offered only when it is applicable and
                    // accepts files, wrapped in a ToolAction labelled with its name.
                    if (!entry.isDirectory()) {
                        menu.addItemWithoutDefault(menuModel.getAction(EDIT));

                        // Alternative "Edit With..." actions.
                        if (!entry.isInArchive())
                            addOpenWithItems(entry, fileSystem, menu);
                        for (ToolCommandAction tool : tools)
                            if (tool.isApplicable() && tool.isFilesAllowed())
                                menu.addItemWithoutDefault(new ToolAction(ContextMenu.this, tool.getName(), tool));
                    }

                    // Shell verbs are added for files and directories alike, but only on Windows.
                    if (Platform.isWindows())
                        addShellItems(entry, fileSystem, menu);
                }

                // markSeparatorNeeded sits between the fixed groups: rename and the two deletes,
                // then the two copy actions, then time and properties.
                menu.markSeparatorNeeded();

                menu.addItemWithoutDefault(menuModel.getAction(RENAME));
                menu.addItemWithoutDefault(menuModel.getAction(DELETE_TO_TRASH));
                menu.addItemWithoutDefault(menuModel.getAction(DELETE_PHYSICALLY));

                menu.markSeparatorNeeded();

                menu.addItemWithoutDefault(menuModel.getAction(COPY_NAME));
                menu.addItemWithoutDefault(menuModel.getAction(COPY_PATH));

                menu.markSeparatorNeeded();

                menu.addItemWithoutDefault(menuModel.getAction(SET_TIME));
                menu.addItemWithoutDefault(menuModel.getAction(PROPERTIES));
            }
        };
    }

    /**
     * Builds the panel that serves as the action factory, backed by an ActionSource over this menu
     * and the host's label provider, so factory-made actions can see the keyed actions and tools.
     */
    @NotNull
    private FileManagerPanel createActionFactory(FolderComparison app, MainPage settings, AppServices appServices, AppSettings appSettings) {
        LabelProvider setTimeDialog = menuHost.getLabelProvider();
        ActionSource source = new ActionSource(this, setTimeDialog);
        FileManagerPanel actionFactory = new FileManagerPanel(source, app, appSettings.getFavorites(), appServices.getSettings(), settings);
        return actionFactory;
    }

    /**
     * Offers every associated command except the first as an extra editor, and fewer than two
     * commands produce nothing; for example, commands a, b and c give an "Edit With" submenu
     * holding b and c.
     */
    private void addOpenWithItems(FileEntry2 entry, LocalFileSystem fileSystem, MenuBuilder2 menu) {
        Path file = fileSystem.resolveEntry(entry);
        List<ResolvedCommand> associationsList = associations.getAssociations().findCommands(entry.getName());
        if (associationsList.size() < 2)
            return;

        // With exactly two commands, the second becomes one top-level item labelled "Edit with
        // name"; with three or more, the rest go under the submenu with bare names.
        boolean isSubMenu = associationsList.size() > 2;
        if (isSubMenu)
            menu = menu.addMenu("Edit With");
        boolean ignoreFirst = true;
        for (ResolvedCommand command : associationsList) {
            if (ignoreFirst) {
                ignoreFirst = false;
                continue;
            }

            // The label is the executable's file name, with an empty name treated as absent and,
            // on Windows, passed through Strings.removeSuffix with ".exe"; it falls back to the
            // whole command string when no name can be parsed. On Windows, C:\Tools\vim.exe gives
            // "vim", shown as "Edit with vim" when it is the only alternative.
            String commandString = Assertions.assertNotNull(command.getCommand());
            Path commandPath = com.miratra.encoding.io.PathUtil.parse(commandString);
            String exeName = commandPath != null ? com.miratra.encoding.io.PathUtil.getName(commandPath) : null;
            exeName = Strings.nullIfEmpty(exeName);
            if (Platform.isWindows() && exeName != null)
                exeName = Strings.removeSuffix(exeName, ".exe");
            String name = Defaults.orDefault(exeName, commandString);
            if (!isSubMenu)
                name = "Edit with " + name;

            menu.addItemWithoutDefault(new OpenWithAction(this, name, command, file));
        }
    }

    // Adds the shell verbs registered in the Windows registry for the entry's type.
    private void addShellItems(FileEntry2 entry, LocalFileSystem fileSystem, @NotNull MenuBuilder2 menu) {
        // Files use the generic "*" class and directories the "Directory" class. seen collects the
        // command strings added so far, and addRegistryCommand skips a value already in it.
        boolean file = !entry.isDirectory();
        String key = file ? "*" : "Directory";
        Path path = fileSystem.resolveEntry(entry);
        String fileName = path.toString();
        Set<String> seen = new HashSet<>();

        if (file) {
            String name = entry.getName();
            // The extension includes the dot, so "report.txt" gives ".txt"; a name without a dot,
            // or whose only dot is its first character such as ".profile", gets only the generic
            // verbs.
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                String ext = name.substring(dot);
                try {
                    // The extension's default value names a ProgID whose shell verbs are listed; a
                    // value containing a backslash is not used, and a missing key throws
                    // Win32Exception, which skips this source.
                    final String progID = Advapi32Util.registryGetStringValue(WinReg.HKEY_CLASSES_ROOT, ext, "");
                    if (!progID.contains("\\"))
                        addRegistryVerbs(fileName, WinReg.HKEY_CLASSES_ROOT, progID + "\\shell", seen, menu);
                } catch (Win32Exception e) {
                }
                try {
                    // Each ProgID under OpenWithProgids whose value is a blank string may
                    // contribute an "Edit" item from its edit verb; the loop stops at the first
                    // one that adds an item.
                    for (Map.Entry<String, Object> entry2 : Advapi32Util.registryGetValues(WinReg.HKEY_CLASSES_ROOT, ext + "\\OpenWithProgids").entrySet()) {
                        final String progID = entry2.getKey().trim();
                        if (!progID.isEmpty() && !progID.contains("\\"))
                            if (entry2.getValue() instanceof String && ((String) entry2.getValue()).isBlank()) {
                                if (addRegistryCommand("Edit", WinReg.HKEY_CLASSES_ROOT, progID + "\\shell\\edit\\command", fileName, menu, seen))
                                    break;
                            }
                    }
                } catch (Win32Exception e) {
                }
                try {
                    // Per-user class registrations under HKEY_CURRENT_USER are read the same way
                    // as the machine-wide ProgID above.
                    final String progID = Advapi32Util.registryGetStringValue(WinReg.HKEY_CURRENT_USER, "Software\\Classes\\" + ext, "");
                    if (!progID.contains("\\"))
                        addRegistryVerbs(fileName, WinReg.HKEY_CURRENT_USER, "Software\\Classes\\" + progID + "\\shell", seen, menu);
                } catch (Win32Exception e) {
                }
            }
        }
        // The generic class verbs come last, from both hives, after any extension-specific ones.
        addRegistryVerbs(fileName, WinReg.HKEY_CLASSES_ROOT, key + "\\shell", seen, menu);
        addRegistryVerbs(fileName, WinReg.HKEY_CURRENT_USER, "Software\\Classes\\" + key + "\\shell", seen, menu);
    }

    /**
     * Lists the verb subkeys under key and adds one item per verb, labelled with the verb key's
     * default value. A missing key yields nothing, and a failing verb is skipped without stopping
     * the rest.
     */
    private void addRegistryVerbs(String path, WinReg.HKEY hkey, String key, Set<String> seen, @NotNull MenuBuilder2 menu) {
        String[] verbs;
        try {
            verbs = Advapi32Util.registryGetKeys(hkey, key);
        } catch (Win32Exception e) {
            return;
        }

        for (String verb : verbs) {
            // Open is skipped because the context menu already starts with the program's own Open
            // action.
            if (verb.equalsIgnoreCase("open"))
                continue;

            try {
                String value = Advapi32Util.registryGetStringValue(hkey, key + "\\" + verb, "");
                // Labels beginning with "@" are skipped; the code does not resolve them into text.
                if (value.startsWith("@"))
                    continue;
                addRegistryCommand(value, hkey, key + "\\" + verb + "\\command", path, menu, seen);
            } catch (Win32Exception e) {
            }
        }
    }

    private boolean addRegistryCommand(String label, WinReg.HKEY hkey, String key, String path, @NotNull MenuBuilder2 menu, Set<String> seen) {
        try {
            // Returns true only when an item was added, which the OpenWithProgids loop uses to
            // stop. A command string already in seen returns false; otherwise it is quoted if
            // needed and recorded.
            String value = Advapi32Util.registryGetStringValue(hkey, key, "");
            if (seen.contains(value))
                return false;

            value = quoteExecutable(value);
            seen.add(value);

            List<String> command = CommandLineParser.parse(value, null, null);
            // The parsed argument list must hold "%1" or, failing that, "%V" after the executable,
            // and that argument is replaced by the entry's path. If parsing gives [app.exe, %1],
            // index 1 is set to the path; without a placeholder the index is -1 and no item is
            // added.
            int index = command.indexOf("%1");
            if (index < 0)
                index = command.indexOf("%V");
            if (index < 1)
                return false; // We don't expect the executable at index 0.
            command.set(index, path);

            // The label goes through LabelBuilder before it names the item; the unparsed command
            // string is passed along for the launch error message.
            LabelBuilder command2 = new LabelBuilder();
            command2.append(label);
            label = command2.build();

            menu.addItemWithoutDefault(new LaunchCommandAction(ContextMenu.this, label, value, command));
            return true;
        } catch (Win32Exception | ParseException e) {
            return false;
        }
    }

    /**
     * Already-quoted values are returned as they are.
     */
    private String quoteExecutable(String value) {
        // Quotes an unquoted executable path that contains blanks, e.g.
        // C:\Program Files\App\app.exe "%1" becomes "C:\Program Files\App\app.exe" "%1"
        if (!value.startsWith("\"")) {
            // Lower-casing makes the ".exe" match case-insensitive, and the assertion keeps
            // indices found in the lower-cased copy valid for the original.
            final String lowerValue = value.toLowerCase(Locale.ROOT);
            // for the time being, assume both are the same length
            Assertions.assertTrue(lowerValue.length() == value.length());
            // ".exe " is searched with its trailing blank, so the executable must be followed by
            // arguments; with no match, exeIndex is -1, the test below fails and the value is
            // returned unchanged.
            int exeIndex = lowerValue.indexOf(".exe ");
            int blankIndex = value.indexOf(' ');
            // Quoting happens only when a blank beyond index 1 comes before ".exe "; the cut at
            // exeIndex + 4 keeps ".exe" inside the quotes.
            if (blankIndex > 1 && blankIndex < exeIndex) {
                value = "\"" + value.substring(0, exeIndex + 4) + "\"" + value.substring(exeIndex + 4);
            }
        }
        return value;
    }

    private void registerRunnable(ActionKey key, Runnable runnable) {
        // Plain callbacks are wrapped in RunnableAction so they register like any other action.
        registerAction(key, new RunnableAction(this, runnable));
    }

    private void registerAction(ActionKey key, Action action) {
        // Every action is registered through menuModel, which also receives keyRegistry.
        menuModel.registerWith(key, action, keyRegistry);
    }
}
