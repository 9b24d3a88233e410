package nortania;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the File Manager's windows share: the program's services, the action set and menus, the icon cache, the
 * background executor and the handlers that update the windows when the settings change.
 */
public final class ViewContext implements Session2, ActionContext {

    /**
     * The program as the File Manager sees it: its dialogs and commands, the date format and the window title.
     */
    public interface Host extends ActionHandler, DateFormatProvider {

        /**
         * Appends the program's name and version to a window title.
         */
        void appendTitle(@NotNull StringBuilder title);

        /**
         * @return the actions and the menu bar of the viewer windows
         */
        @NotNull
        ActionManager getActionManager();
    }

    @Nullable
    private final Shell parent;
    private final ActionHost app;
    private final SyncRegistry registry;
    private final Host host;
    private final AppServices services;
    private final FileIconCache iconCache;
    private final FileInfo fileInfo = BackgroundExecutor.INSTANCE::execute;
    private final FileOperations fileOperations = new FileOperations();
    private final CutCopyManager cutCopyManager;
    private final ArchiveOpener archiveOpener;
    private final List<RefreshHandler> refreshHandlers = new ArrayList<>();
    private final Supplier<Path> pathSupplier = new Supplier<Path>() {
        private Path tempDir;

        @Override
        public synchronized Path get() {
            if (tempDir == null) {
                try {
                    tempDir = Files.createTempDirectory("nortania-fm");
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                tempDir.toFile().deleteOnExit();
            }
            return tempDir;
        }
    };
    private FileManagerActions fileManagerActions;
    private ActionStore actionStore;
    private ActionManager actionManager;

    /**
     * @param fileManager the program's File Manager: hosts the menus and labels of the actions
     * @param registry the program's registry, which holds the tool bar groups
     * @param api the program's dialogs and commands
     * @param services the program's settings
     * @param settingsLoader the settings the program's own menu is built from
     */
    public ViewContext(@NotNull FileManager fileManager, @NotNull SyncRegistry registry, @NotNull FileManagerApi api,
                       @NotNull AppServices services, @NotNull SettingsLoader settingsLoader,
                       @NotNull Display display) {
        this.parent = null;
        this.app = fileManager;
        this.registry = registry;
        this.host = new ApiHost(api, this::getActionManager);
        api.addListener(this::refreshWindows); // Preferences' OK: the windows take the new settings and tools
        this.services = services;
        this.iconCache = new FileIconCache(16, display);
        this.cutCopyManager = new CutCopyManager(fileOperations, display);
        this.archiveOpener = new ArchiveOpener(services.getSynchronizer().getTools(), fileOperations, pathSupplier,
                                               fileInfo);
    }

    @Nullable
    public Shell getParent() {
        return parent;
    }

    @Nullable
    @Override
    public Shell getParentShell() {
        return parent;
    }

    /**
     * @return the File Manager's windows as the context their actions run in
     */
    @NotNull
    @Override
    public ActionContext getActionContext() {
        return this;
    }

    @NotNull
    @Override
    public Theme getTheme() {
        return Theme.getInstance();
    }

    /**
     * @return the actions and the menu bar of the viewer windows, made on the first call
     */
    @NotNull
    private ActionManager getActionManager() {
        if (actionManager == null) {
            actionManager = new ActionManager(this);
        }
        return actionManager;
    }

    @NotNull
    public FileIconCache getIconCache() {
        return iconCache;
    }

    @NotNull
    public AppServices getAppServices() {
        return services;
    }

    @NotNull
    @Override
    public FileOperations getFileOperations() {
        return fileOperations;
    }

    @NotNull
    @Override
    public ArchiveOpener getArchiveOpener() {
        return archiveOpener;
    }

    @NotNull
    @Override
    public CutCopyManager getCutCopyManager() {
        return cutCopyManager;
    }

    @NotNull
    @Override
    public Supplier<Path> getPathSupplier() {
        return pathSupplier;
    }

    @NotNull
    @Override
    public Host getApplication() {
        return host;
    }

    @NotNull
    public ActionHandler getActionHandler() {
        return host;
    }

    /**
     * @return how the panes show their entries
     */
    @NotNull
    public ViewSettings getViewOptions() {
        return services.getSynchronizer().getUiSettings();
    }

    @NotNull
    public SyncRegistry getRegistry() {
        return registry;
    }

    /**
     * @return the executor of the File Manager's background work
     */
    @NotNull
    @Override
    public FileInfo getFileInfo() {
        return fileInfo;
    }

    @NotNull
    public ActionHost getApp() {
        return app;
    }

    /**
     * @return the action set of all File Manager windows, made on the first call
     */
    @NotNull
    public Supplier<FileManagerActions> getFileManagerActions() {
        return () -> {
            if (fileManagerActions == null) {
                fileManagerActions = new FileManagerActions(this);
            }
            return fileManagerActions;
        };
    }

    /**
     * @return the actions of all File Manager windows by key, made on the first call
     */
    @NotNull
    public Supplier<ActionStore> getActionStore() {
        return () -> {
            if (actionStore == null) {
                actionStore = new ActionStore();
            }
            return actionStore;
        };
    }

    public void addRefreshHandler(@NotNull RefreshHandler handler) {
        refreshHandlers.add(handler);
    }

    public void removeRefreshHandler(@NotNull RefreshHandler handler) {
        refreshHandlers.remove(handler);
    }

    /**
     * Updates the File Manager's windows after the settings changed.
     */
    public void refreshWindows() {
        for (RefreshHandler handler : new ArrayList<>(refreshHandlers)) {
            handler.refresh();
        }
    }

    /**
     * The program's commands under the names the File Manager's actions call them by.
     */
    private static final class ApiHost implements Host {
        @NotNull
        private final FileManagerApi api;
        @NotNull
        private final Supplier<ActionManager> actionManager;

        ApiHost(@NotNull FileManagerApi api, @NotNull Supplier<ActionManager> actionManager) {
            this.api = api;
            this.actionManager = actionManager;
        }

        @Override
        public void move(@NotNull Path from, @NotNull Path to, @NotNull PanelContext context) {
            api.syncPaths(from, to, context);
        }

        @Override
        public void copy(@NotNull Path from, @NotNull Path to, @NotNull PanelContext context) {
            api.copyPaths(from, to, context);
        }

        @Override
        public void apply(@NotNull PanelContext context) {
            api.openMainSync(context);
        }

        @Override
        public void showAbout(@NotNull PanelContext context) {
            api.runFileOperation(context);
        }

        @Override
        public void checkForNewVersion(@NotNull PanelContext context) {
            api.runRemote(context);
        }

        @Override
        public void checkForLatestBuild(@NotNull PanelContext context) {
            api.runCompare(context);
        }

        @Override
        public void contactSupport(@NotNull PanelContext context) {
            api.openWebBrowser(context);
        }

        @Override
        public void showLicenseAgreement(@NotNull PanelContext context) {
            api.showOptions(context);
        }

        @Override
        public void showPreferences(@Nullable Path directory, @NotNull PanelContext context) {
            api.openSinglePath(directory, context);
        }

        @Override
        public void register(@NotNull PanelContext context) {
            api.openDiffView(context);
        }

        @NotNull
        @Override
        public java.text.DateFormat getDateFormat() {
            return api.getDateFormat();
        }

        @Override
        @NotNull
        public ActionManager getActionManager() {
            return actionManager.get();
        }

        @Override
        public void appendTitle(@NotNull StringBuilder title) {
            api.appendVersion(title);
        }
    }
}
