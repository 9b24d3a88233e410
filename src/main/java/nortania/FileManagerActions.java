/*
 * Builds the file manager's seven menus and keeps their labels matched to the current external
 * tool list. When the class is first loaded, the shared REGISTRY is filled with labels, groups and
 * key bindings. Each instance then lays out the File, Edit, View, Directory, Goto, Command and
 * Help sections and derives a label map from them. It then adds a "Tool: " label for every tool in
 * the tools store. A refresh handler on the view context repeats the tool pass. It then makes
 * every action added through addAction rebuild its tools menu and register again. An action stops
 * taking part only through removeAction.
 */
package nortania;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * File manager action set: registers every file-manager {@link ContextMenu}
 * action with its label and key bindings and builds the file manager menus.
 *
 * <p>Holds the active {@link ContextMenu} set and the current external-tool
 * table. When the callback registered on the {@link ViewContext} runs, the
 * tool labels are refreshed and the active actions are rebuilt.
 */
public final class FileManagerActions
{
	/** The labels and keys of the File Manager's actions, as the menus show them. */
	public static final ActionBuilder REGISTRY = new ActionBuilder();

	/**
	 * Runs once when the class is initialized, so REGISTRY is filled before any code can read it.
	 * The copy actions, the file manager actions and the actions of MenuBuilder, FileCompareWindow
	 * and MergeWindow all go into this one builder, followed by SEARCH_NEXT.
	 */
	static
	{
		registerCopyActions(REGISTRY);
		registerFileManagerActions(REGISTRY);
		MenuBuilder.registerActions(REGISTRY);
		FileCompareWindow.registerActions(REGISTRY);
		MergeWindow.registerActions(REGISTRY);
		// SEARCH_NEXT uses the same two key values as VIEWER, but its group is "File
		// Manager/Viewer" rather than "File Manager".
		REGISTRY.add(ActionIds.SEARCH_NEXT, "Search Next").setGroup("File Manager/Viewer").setKeys(0, 16777228);
	}

	/**
	 * Takes the builder as a parameter, so it can fill any ActionBuilder and not only REGISTRY.
	 * Neither entry gets a group, unlike the file manager entries.
	 */
	public static void registerCopyActions(final ActionBuilder registry)
	{
		// The four arguments form two modifier-and-key pairs, so Copy Path gets two bindings. Copy
		// Name is registered with a label only.
		registry.add(ContextMenu.COPY_PATH, "Copy Path").setKeys(65536, 16777225, KeyModifiers.PRIMARY | 0x20000, 67);
		registry.add(ContextMenu.COPY_NAME, "Copy Name");
	}

	/**
	 * Every entry here is placed in the "File Manager" group. Entries without setKeys, such as
	 * CHECKSUM, SET_TIME or WIPE, get no key binding.
	 */
	public static void registerFileManagerActions(final ActionBuilder registry)
	{
		final String GROUP_FILE_MANAGER = "File Manager";
		registry.add(ContextMenu.OPEN, "Open").setGroup(GROUP_FILE_MANAGER).setKeys(0, 13);
		registry.add(ContextMenu.RENAME, Messages.withEllipsis("Rename")).setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777227);
		registry.add(ContextMenu.VIEWER, "View").setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777228);
		registry.add(ContextMenu.EDIT, "Edit").setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777229);
		registry.add(ContextMenu.EDIT_NEW, Messages.withEllipsis("Create File")).setGroup(GROUP_FILE_MANAGER).setKeys(131072, 16777229);
		// COPY_TO, LINK and PACK share the same second value and differ only in the first (0,
		// 131072, 65536), so one key serves three actions.
		registry.add(ContextMenu.COPY_TO, Messages.withEllipsis("Copy To")).setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777230);
		registry.add(ContextMenu.LINK, Messages.withEllipsis("Create Link")).setGroup(GROUP_FILE_MANAGER).setKeys(131072, 16777230);
		registry.add(ContextMenu.MOVE_TO, Messages.withEllipsis("Move To")).setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777231);
		// DELETE_TO_TRASH and DELETE_PHYSICALLY likewise share a key and differ only in the first
		// value. The same holds for UNPACK and DIR_SIZE further down.
		registry.add(ContextMenu.DELETE_TO_TRASH, "Move To Trash").setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777233);
		registry.add(ContextMenu.DELETE_PHYSICALLY, Messages.withEllipsis("Delete")).setGroup(GROUP_FILE_MANAGER).setKeys(131072, 16777233);
		registry.add(ContextMenu.PACK, Messages.withEllipsis("Pack")).setGroup(GROUP_FILE_MANAGER).setKeys(65536, 16777230);
		registry.add(ContextMenu.UNPACK, Messages.withEllipsis("Unpack")).setGroup(GROUP_FILE_MANAGER).setKeys(65536, 16777234);

		registry.add(ContextMenu.CHECKSUM, "Calculate Checksum").setGroup(GROUP_FILE_MANAGER);
		registry.add(ContextMenu.SET_TIME, Messages.withEllipsis("Set Time")).setGroup(GROUP_FILE_MANAGER);
		registry.add(ContextMenu.PROPERTIES, Messages.withEllipsis("Permissions")).setGroup(GROUP_FILE_MANAGER).setKeys(65536, 13);
		registry.add(ContextMenu.COPY_DIR, "Copy Directory").setGroup(GROUP_FILE_MANAGER);
		// Two pairs in one setKeys call give Toggle Selection two bindings.
		registry.add(ContextMenu.SELECT, "Toggle Selection").setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777225, 0, 32);
		registry.add(ContextMenu.SELECT_INVERT, "Invert Selection").setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777258);
		registry.add(ContextMenu.SELECT_ADD, Messages.withEllipsis("Select")).setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777259);
		registry.add(ContextMenu.SELECT_REMOVE, Messages.withEllipsis("Deselect")).setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777261);
		registry.add(ContextMenu.SELECT_UNEQUAL, "Select Unequal Files").setGroup(GROUP_FILE_MANAGER);
		registry.add(ContextMenu.COPY_FOR_PASTE, "Copy").setGroup(GROUP_FILE_MANAGER).setKeys(KeyModifiers.PRIMARY, 67);
		registry.add(ContextMenu.CUT_FOR_PASTE, "Cut").setGroup(GROUP_FILE_MANAGER).setKeys(KeyModifiers.PRIMARY, 88);
		// SHOW_SETTINGS is registered with the label "Paste", and the Edit menu places it directly
		// after Copy and Cut.
		registry.add(ContextMenu.SHOW_SETTINGS, "Paste").setGroup(GROUP_FILE_MANAGER).setKeys(KeyModifiers.PRIMARY, 86);
		registry.add(ContextMenu.SHOW_TOOLS, Messages.withEllipsis("Find")).setGroup(GROUP_FILE_MANAGER);

		registry.add(ContextMenu.REMEMBER_SORTING_FOR_DIR, "Remember Sorting For This Path").setGroup(GROUP_FILE_MANAGER);
		registry.add(ContextMenu.REMEMBER_SORTING_AUTOMATICALLY, "Remember Sorting Automatically").setGroup(GROUP_FILE_MANAGER);
		registry.add(ContextMenu.REMEMBER_SORTING_MANUALLY, "Remember Sorting Manually").setGroup(GROUP_FILE_MANAGER);
		registry.add(ContextMenu.REMEMBER_SORTING, "Remember Sorting").setGroup(GROUP_FILE_MANAGER);

		// Two bindings on the same key: PRIMARY alone, and PRIMARY combined with 0x20000.
		registry.add(ContextMenu.SHOW_HIDDEN, "Show Hidden Entries")
                .setGroup(GROUP_FILE_MANAGER)
                .setKeys(KeyModifiers.PRIMARY, 72, KeyModifiers.PRIMARY | 0x20000, 72);

		registry.add(ContextMenu.REFRESH, "Refresh").setGroup(GROUP_FILE_MANAGER).setKeys(KeyModifiers.PRIMARY, 82);
		// The key value is chosen per platform when the entry is registered. Windows and other
		// systems therefore bind Change Left Path and Change Right Path to different keys, with
		// the same first value.
		registry.add(ContextMenu.CHANGE_DRIVE_LEFT, Messages.withEllipsis("Change Left Path")).setGroup(GROUP_FILE_MANAGER).setKeys(65536, Platform.isWindows() ? 16777226 : 49);
		registry.add(ContextMenu.CHANGE_DRIVE_RIGHT, Messages.withEllipsis("Change Right Path")).setGroup(GROUP_FILE_MANAGER).setKeys(65536, Platform.isWindows() ? 16777227 : 50);
		registry.add(ContextMenu.CHANGE_PATH, Messages.withEllipsis("Change Path")).setGroup(GROUP_FILE_MANAGER).setKeys(65536, 80);
		registry.add(ContextMenu.FAVORITE, Messages.withEllipsis("Remember/Edit Favorite")).setGroup(GROUP_FILE_MANAGER);

		registry.add(ContextMenu.CREATE_DIR, Messages.withEllipsis("New Directory")).setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777232);
		registry.add(ContextMenu.DIR_SIZE, "Determine Directory Size").setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777234);
        registry.add(ContextMenu.SSH, "Connect to SFTP-Server").setGroup(GROUP_FILE_MANAGER);

		// GOTO and GOTO_NEXT share a key, as do GOTO_PARENT and GOTO_PREV. Only the first value (0
		// or 65536) tells them apart.
		registry.add(ContextMenu.GOTO, "Goto Child Directory").setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777220);
		registry.add(ContextMenu.GOTO_PARENT, "Goto Parent Directory").setGroup(GROUP_FILE_MANAGER).setKeys(0, 16777219);
		registry.add(ContextMenu.GOTO_PREV, "Goto Previous Directory").setGroup(GROUP_FILE_MANAGER).setKeys(65536, 16777219);
		registry.add(ContextMenu.GOTO_NEXT, "Goto Next Directory").setGroup(GROUP_FILE_MANAGER).setKeys(65536, 16777220);
		registry.add(ContextMenu.RECENT_PATH, Messages.withEllipsis("Recent Directory")).setGroup(GROUP_FILE_MANAGER).setKeys(KeyModifiers.PRIMARY, 80);
		registry.add(ContextMenu.WIPE, Messages.withEllipsis("Wipe Free Space")).setGroup(GROUP_FILE_MANAGER);
	}

	/**
	 * Holds the actions given to addAction, which the refresh handler walks. Being a HashSet, it
	 * keeps one entry per action however often the action is added, and its iteration order is not
	 * defined.
	 */
	private final Set activeActions;
	/**
	 * Current tools by key, rebuilt on every refreshTools call. LinkedHashMap keeps the tools
	 * store's order, and forEachTool follows that order.
	 */
	private final Map toolsByKey;
	/**
	 * Instance registry passed to every addItem and to createLabels. getRegistry exposes it as a
	 * RegistryView.
	 */
	private final ActionRegistry registry;
	private final ActionHost app;
	/**
	 * Label for each action key. It starts as the result of createLabels and is then changed by
	 * refreshTools, which adds and removes tool entries.
	 */
	private final Map labels;
	private final ToolsStore toolProvider;
	/**
	 * Holds the seven menu sections in the order the constructor adds them.
	 */
	private final ActionRunner menuManager;

	/**
	 * The order here matters. All sections are added and finish is called before createLabels.
	 * labels must exist before refreshTools writes into it. The first tool pass runs before the
	 * refresh handler is registered, so tools have labels even if no refresh ever fires.
	 */
	public FileManagerActions(final ViewContext viewContext)
	{
		activeActions = new HashSet();
		toolsByKey = new LinkedHashMap();
		registry = new ActionRegistry();
		this.app = viewContext.getApp();
		// The tools store comes from the synchronizer in the app services. refreshTools calls
		// getTools on it each time, so a later refresh sees the store's current list.
		toolProvider = viewContext.getAppServices().getSynchronizer().getTools();
        final MenuSink sink = app.getMenuSink();
		menuManager = new ActionRunner();
		menuManager.add(buildFileMenu(sink));
		menuManager.add(buildEditMenu(sink));
		menuManager.add(buildViewMenu(sink));
		menuManager.add(buildDirectoryMenu(sink));
		menuManager.add(buildGotoMenu(sink));
		menuManager.add(buildCommandMenu(sink));
		menuManager.add(buildHelpMenu(sink));
		menuManager.finish();
		labels = menuManager.createLabels(registry, null);
		refreshTools();
		// refreshTools runs first, so when the actions rebuild their tools menus, toolsByKey and
		// labels already hold the new tool set.
		viewContext.addRefreshHandler(() ->
	{
		refreshTools();
		ContextMenu action;
		// The loop body only fetches the next action, and the update clause then calls
		// rebuildToolsMenu on it, so each active action is rebuilt once.
		for (final Iterator it = activeActions.iterator(); it.hasNext(); action.rebuildToolsMenu())
			action = (ContextMenu) it.next();

		// A separate second pass re-registers the actions, so no registerActions call happens
		// until every tools menu has been rebuilt.
		ContextMenu action2;
		for (final Iterator it2 = activeActions.iterator(); it2.hasNext(); action2.registerActions())
			action2 = (ContextMenu) it2.next();

	});
	}

	public RegistryView getRegistry()
	{
		return registry;
	}

	public ActionRunner getMenuManager()
	{
		return menuManager;
	}

	public LabelProvider getLabelProvider()
	{
		// The returned lookup reads the live map, so labels changed by later refreshes show
		// through. A key with no label gives null.
		return p -> (String) labels.get(p);
	}

	/**
	 * Registers at once rather than waiting for a refresh. Adding the same action again keeps one
	 * set entry but still calls registerActions again.
	 */
	public void addAction(final ContextMenu action)
	{
        activeActions.add(action);
		action.registerActions();
	}


    /**
     * Only takes the action out of the refresh set, so later refreshes no longer rebuild or
     * re-register it.
     */
    public void removeAction(final ContextMenu action) {
		activeActions.remove(action);
	}

	/**
	 * Passes each key with its ToolEntry to the consumer in toolsByKey order. With no tools, the
	 * consumer is never called.
	 */
	public void forEachTool(final BiConsumer consumer)
	{
		Map.Entry entry;
		// The entry is fetched in the loop body and consumed in the update clause, in the same
		// pattern as the loops in the refresh handler.
		for (final Iterator it = toolsByKey.entrySet().iterator(); it.hasNext(); consumer.accept((ActionKey) entry.getKey(), (ToolEntry) entry.getValue()))
			entry = (Map.Entry) it.next();

	}

	/**
	 * Replaces the tool table with the store's current list and keeps both label stores in step.
	 * Example: if the old keys are {A, B} and the store now lists B and C, then B and C get "Tool:
	 * " labels, A remains in stale, and A's label is cleared. If the store lists a key twice, the
	 * last entry wins but keeps its first position.
	 */
	private void refreshTools()
	{
		// The old keys are copied before clear; otherwise the set would be empty and no old label
		// could be removed.
		final Set stale = new HashSet(toolsByKey.keySet());
		toolsByKey.clear();
		for (final Iterator it = toolProvider.getTools().iterator(); it.hasNext();)
		{
			final ToolEntry entry = (ToolEntry) it.next();
			final ActionKey key = entry.getKey();
			toolsByKey.put(key, entry);
			// The same text is written to the app and to the local map, so the menus and
			// getLabelProvider show the same label.
			final String label = "Tool: " + entry.getName();
			app.setLabel(key, label);
			labels.put(key, label);
			stale.remove(key);
		}

		// Whatever is still in stale had a label before but is missing from the store now.
		for (final Iterator it2 = stale.iterator(); it2.hasNext();)
		{
			final ActionKey key = (ActionKey) it2.next();
			app.clearLabel(key);
			labels.remove(key);
		}

	}


	/**
	 * File section: file operations, pack and unpack, checksum, time and permissions, then help
	 * and exit, in groups split by separators.
	 */
	private MenuSection buildFileMenu(final MenuSink sink)
	{
		final MenuSection section = new MenuSection("File");
		section.addItem(ContextMenu.OPEN, sink, registry);
		section.addItem(ContextMenu.RENAME, sink, registry);
		section.addItem(ContextMenu.VIEWER, sink, registry);
		section.addItem(ContextMenu.EDIT, sink, registry);
		// Passes a literal text instead of the sink. The text differs from the "Create File" label
		// registered in REGISTRY.
		section.addItem(ContextMenu.EDIT_NEW, Messages.withEllipsis("Create New"), registry);
		section.addItem(ContextMenu.COPY_TO, sink, registry);
		section.addItem(ContextMenu.LINK, sink, registry);
		section.addItem(ContextMenu.MOVE_TO, sink, registry);
		section.addItem(ContextMenu.DELETE_TO_TRASH, sink, registry);
        section.addItem(ContextMenu.DELETE_PHYSICALLY, sink, registry);
        section.addSeparator();
        section.addItem(ContextMenu.PACK, sink, registry);
        section.addItem(ContextMenu.UNPACK, sink, registry);
        section.addSeparator();
        section.addItem(ContextMenu.CHECKSUM, sink, registry);
        section.addSeparator();
        section.addItem(ContextMenu.SET_TIME, sink, registry);
        section.addItem(ContextMenu.PROPERTIES, sink, registry);
		section.addSeparator();
		section.addItem(ContextMenu.HELP_TOPIC, sink, registry);
		// On macOS, EXIT is left out of the File section.
		if (!Platform.isMac())
			section.addItem(ContextMenu.EXIT, sink, registry);

		return section;
	}

	/**
	 * Edit section with the clipboard, copy, selection and find entries.
	 */
	private MenuSection buildEditMenu(final MenuSink sink)
	{
		final MenuSection section = new MenuSection("Edit");
		section.addItem(ContextMenu.COPY_FOR_PASTE, sink, registry);
		section.addItem(ContextMenu.CUT_FOR_PASTE, sink, registry);
		section.addItem(ContextMenu.SHOW_SETTINGS, sink, registry);
		section.addSeparator();
		section.addItem(ContextMenu.COPY_PATH, sink, registry);
		section.addItem(ContextMenu.COPY_NAME, sink, registry);
		section.addItem(ContextMenu.COPY_DIR, sink, registry);
		section.addSeparator();
		section.addItem(ContextMenu.SELECT, sink, registry);
		section.addItem(ContextMenu.SELECT_INVERT, sink, registry);
		section.addItem(ContextMenu.SELECT_ADD, sink, registry);
		section.addItem(ContextMenu.SELECT_REMOVE, sink, registry);
		section.addItem(ContextMenu.SELECT_UNEQUAL, sink, registry);
		section.addSeparator();
		section.addItem(ContextMenu.SHOW_TOOLS, sink, registry);
		section.addSeparator();
		// PREFERENCES is added only when the platform is not macOS.
		if (!Platform.isMac())
			section.addItem(ContextMenu.PREFERENCES, sink, registry);

		return section;
	}

	private MenuSection buildViewMenu(final MenuSink sink)
	{
		final MenuSection section = new MenuSection("View");
        section.addItem(ContextMenu.REMEMBER_SORTING_FOR_DIR, sink, registry);
        section.addItem(ContextMenu.REMEMBER_SORTING_AUTOMATICALLY, sink, registry);
        section.addItem(ContextMenu.REMEMBER_SORTING_MANUALLY, sink, registry);
        // The literal has two leading spaces and takes the place of the "Remember Sorting" label
        // for this item.
        section.addItem(ContextMenu.REMEMBER_SORTING, "  Remember Now", registry);
        section.addSeparator();
        section.addItem(ContextMenu.SHOW_HIDDEN, sink, registry);
        section.addSeparator();
        section.addItem(ContextMenu.REFRESH, sink, registry);
        return section;
	}

	private MenuSection buildDirectoryMenu(final MenuSink sink)
	{
		final MenuSection section = new MenuSection("Directory");
		section.addItem(ContextMenu.CHANGE_DRIVE_LEFT, sink, registry);
		section.addItem(ContextMenu.CHANGE_DRIVE_RIGHT, sink, registry);
		section.addItem(ContextMenu.CHANGE_PATH, sink, registry);
		section.addSeparator();
		section.addItem(ContextMenu.FAVORITE, sink, registry);
		section.addSeparator();
		// Shows "New" here, while the registered label is "New Directory".
		section.addItem(ContextMenu.CREATE_DIR, Messages.withEllipsis("New"), registry);
		section.addItem(ContextMenu.DIR_SIZE, sink, registry);
		section.addSeparator();
		section.addItem(ContextMenu.WIPE, sink, registry);
		section.addSeparator();
        section.addItem(ContextMenu.SSH, sink, registry);
		return section;
	}

	private MenuSection buildGotoMenu(final MenuSink sink)
	{
		final MenuSection section = new MenuSection("Goto");
		// Short literal texts here take the place of the longer "Goto ... Directory" labels
		// registered for these actions.
		section.addItem(ContextMenu.GOTO, "Directory", registry);
		section.addItem(ContextMenu.GOTO_PARENT, "Parent", registry);
		section.addItem(ContextMenu.GOTO_PREV, "Previous", registry);
		section.addItem(ContextMenu.GOTO_NEXT, "Next", registry);
		section.addSeparator();
		section.addItem(ContextMenu.RECENT_PATH, sink, registry);
		return section;
	}

	private MenuSection buildCommandMenu(final MenuSink sink)
	{
		final MenuSection section = new MenuSection("Command");
		section.addItem(ContextMenu.NEW_WINDOW, sink, registry);
		// The three compare and merge entries get literal ellipsis texts instead of the sink.
		section.addItem(ContextMenu.COMPARE_FILES, Messages.withEllipsis("Compare Files"), registry);
		section.addItem(ContextMenu.MERGE_FILES, Messages.withEllipsis("Merge Files"), registry);
		section.addItem(ContextMenu.COMPARE_DIRS, Messages.withEllipsis("Compare Directories"), registry);
		section.addSeparator();
		// The Command section ends with a submenu named "tools" instead of fixed items.
		section.addSubmenu("tools");
		return section;
	}

	private MenuSection buildHelpMenu(final MenuSink sink)
	{
		final MenuSection section = new MenuSection("Help");
		// The first Help item comes from HelpActions rather than ContextMenu.
		section.addItem(HelpActions.CONTENTS, sink, registry);
		section.addSeparator();
		section.addItem(ContextMenu.CONTACT_SUPPORT, sink, registry);
		section.addSeparator();
		section.addItem(ContextMenu.CHECK_FOR_NEW_VERSION, sink, registry);
		section.addItem(ContextMenu.CHECK_FOR_LATEST_BUILD, sink, registry);
		section.addSeparator();
		section.addItem(ContextMenu.REGISTER, sink, registry);
		// LICENSE_AGREEMENT and ABOUT are added only when the platform is not macOS.
		if (!Platform.isMac())
		{
			section.addItem(ContextMenu.LICENSE_AGREEMENT, sink, registry);
            section.addItem(ContextMenu.ABOUT, sink, registry);
        }
		return section;
	}
}
