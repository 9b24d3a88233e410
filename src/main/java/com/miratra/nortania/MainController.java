/*
 * Assembles the application's main collaborators, holds them, and routes incoming sync requests to
 * a runner or a dialog. The constructor checks its required arguments and then builds the pieces
 * in a fixed order, because later ones take earlier ones as inputs. That order is settings loader,
 * main window, launcher, update-check service, about controller, session reporter and preferences
 * source, and last a ViewContext joined to the window through FileManagerCallbacks. handleRequest
 * chooses between a copy sync, a two-directory sync, a three-way sync and the sync dialog. At most
 * one sync dialog is tracked at a time, in updateDialog. Static helpers build the update-check
 * request, including a per-install user id and a numeric key.
 */
package com.miratra.nortania;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.encoding.io.ByteArrayStreamSupplier;
import com.miratra.encoding.io.CharsetWriters;
import com.miratra.encoding.io.VariableBaseInteger;

import nortania.Action;
import nortania.ActionRunner;
import nortania.AboutController;
import nortania.AppContext2;
import nortania.AppInfo;
import nortania.Assertions;
import nortania.BuildInfo;
import nortania.CommandSetup;
import nortania.ColorScheme;
import nortania.Config;
import nortania.DeferredTask;
import nortania.DocumentSource;
import nortania.Environment;
import nortania.FileManager;
import nortania.FormListener;
import nortania.IllegalValueException;
import nortania.MainPage;
import nortania.ModeSettings;
import nortania.OperatingSystem;
import nortania.PanelContext;
import nortania.PanelDefaults;
import nortania.PanelFactory;
import nortania.PathOptions;
import nortania.Pair;
import nortania.Preferences;
import nortania.PreferencesFactory;
import nortania.PreferencesSource;
import nortania.ProcessSettings;
import nortania.SettingsFiles;
import nortania.SettingsLocation;
import nortania.SettingsLoader;
import nortania.SettingsStore;
import nortania.SettingsValues;
import nortania.Strings;
import nortania.SyncOptions;
import nortania.SyncRegistry;
import nortania.SyncRunner;
import nortania.SyncSessionApi;
import nortania.TaskQueue;
import nortania.ThreeWayRunner;
import nortania.UpdateChecker;
import nortania.UpdateCheckService;
import nortania.UpdateContext;
import nortania.UpdateDialog;
import nortania.UpdateOptions;
import nortania.UpdateRequest;
import nortania.UpdateUrls;
import nortania.ViewContext;

public final class MainController {
    private final TaskQueue taskQueue;
    private final ComponentHolder settingsStore;
    private final SyncRegistry environment;
    private final SettingsStore options;
    private final ProcessSettings context;
    private final com.miratra.sc.application.Application application;
    private final PanelFactory sessionStore;
    /**
     * Package-visible so that FileManagerCallbacks and other classes in this package can reach the
     * compare engine and its settings.
     */
    final SyncModel workspace;
    private final FileManager mainWindow;
    private final SettingsFiles updateState;
    private final CommandSetup pluginContext;
    final UpdateCheckService updateChecker;
    /**
     * Package-visible; FileManagerCallbacks.runFileOperation calls showAbout on it.
     */
    final AboutController fileOperations;
    private final SyncSessionApi statusReporter;
    private final PreferencesSource preferencesSource;
    /**
     * Package-visible; FileManagerCallbacks passes it to the session store when it opens the diff
     * view.
     */
    final com.miratra.sc.application.Launcher launcher;
    private final ViewContext windowManager;
    private final SettingsLoader settingsLoader;
    /**
     * The sync dialog that is open now, or null. openSyncDialog sets it and DialogListener clears
     * it on close, which is what lets openSyncDialog refocus an existing dialog instead of opening
     * a second one.
     */
    UpdateDialog updateDialog;

    public MainController(@NotNull com.miratra.sc.application.Application application,
                          @NotNull SyncOptions updateState,
                          @NotNull PanelFactory sessionStore,
                          CommandSetup pluginContext,
                          @NotNull SyncModel workspace,
                          @NotNull SyncRegistry environment,
                          @NotNull SettingsStore options,
                          @NotNull Path path,
                          @NotNull Display display,
                          @NotNull ProcessSettings context) {
        super();
        // Every check runs before any field is assigned. A null argument throws
        // IllegalArgumentException naming its position; for example, a null updateState gives
        // argument 1. pluginContext is not checked and may be null.
        if (application == null) {
            throwNotNullViolation(0);
        }
        if (updateState == null) {
            throwNotNullViolation(1);
        }
        if (sessionStore == null) {
            throwNotNullViolation(2);
        }
        if (workspace == null) {
            throwNotNullViolation(3);
        }
        if (environment == null) {
            throwNotNullViolation(4);
        }
        if (options == null) {
            throwNotNullViolation(5);
        }
        if (path == null) {
            throwNotNullViolation(6);
        }
        if (display == null) {
            throwNotNullViolation(7);
        }
        if (context == null) {
            throwNotNullViolation(8);
        }
        this.taskQueue = new TaskQueue();
        this.updateState = updateState;
        this.application = application;
        this.sessionStore = sessionStore;
        this.pluginContext = pluginContext;
        this.workspace = workspace;
        this.environment = environment;
        this.options = options;
        this.context = context;
        // The loader is built first because settingsStore and windowManager both take it.
        this.settingsLoader = new SettingsLoader(workspace);
        this.settingsStore = new ComponentHolder(this.settingsLoader.getSettings());
        // The window is created through AppContext2.create from a supplier, using the cache limit
        // in the workspace's content settings, and the result must not be null. The
        // WriteSettingsAction receives this controller while fields assigned below are still
        // unset.
        this.mainWindow = Assertions.assertNotNull(AppContext2.create(() -> new FileManager(new WriteSettingsAction(this), this.workspace.getContentSettings().getCacheLimit(), display)));
        // Must follow mainWindow, because the launcher takes the window. The -1 is passed on
        // unchanged.
        this.launcher = new ScriptLocator(this, application, this.mainWindow, -1);
        // Besides building the service, this call gives the workspace mode settings a user id if
        // they have none, so that id exists from here on.
        this.updateChecker = createUpdateChecker(context, updateState, environment, workspace, this.launcher);
        this.fileOperations = new AboutController(updateState, application, workspace.getCompareEngine(), context, sessionStore, this.launcher);
        this.statusReporter = new SyncSession(context, workspace);
        DocumentSource documentSource = workspace.getCompareEngine().getDocumentSource();
        Preferences preferences = PreferencesFactory.create(documentSource);
        this.preferencesSource = new SettingsProvider2(this, documentSource, preferences);
        SettingsLocation location = updateState.getLocation();
        // The session store is initialized with the registry only for a portable location that is
        // not read-only. Every other location skips this step.
        if (location.isPortable() && !location.isReadOnly()) {
            sessionStore.initialize(environment);
        }
        // Built last because it needs the finished main window and settings loader, and its
        // FileManagerCallbacks takes fields that are already assigned.
        this.windowManager = new ViewContext(this.mainWindow, environment, new FileManagerCallbacks(this, this.workspace, this.context, application, sessionStore, documentSource, path), this.workspace.createContext(), this.settingsLoader, display);
    }

    public PreferencesSource getPreferencesSource() {
        return this.preferencesSource;
    }

    public SyncSessionApi getStatusReporter() {
        return this.statusReporter;
    }

    public SyncModel getWorkspace() {
        return this.workspace;
    }

    public ComponentHolder getSettingsStore() {
        return this.settingsStore;
    }

    public AboutController getFileOperations() {
        return this.fileOperations;
    }

    public FileManager getMainWindow() {
        return this.mainWindow;
    }

    public SettingsFiles getUpdateState() {
        return this.updateState;
    }

    public SyncRegistry getEnvironment() {
        return this.environment;
    }

    public CommandSetup getPluginContext() {
        return this.pluginContext;
    }

    @NotNull
    public PanelFactory getSessionStore() {
        // Returns the constructor argument. Index 9 is the return check and gives
        // IllegalStateException.
        PanelFactory sessionStore = this.sessionStore;
        if (sessionStore == null) {
            throwNotNullViolation(9);
        }
        return sessionStore;
    }

    public UpdateCheckService getUpdateChecker() {
        return this.updateChecker;
    }

    /**
     * The paths and the panel may be null, but both options and the callback must be present.
     * SyncRunner receives the callback after the panel.
     */
    public void runSync(@Nullable Path leftPath, @NotNull PathOptions leftOptions, @Nullable Path rightPath, @NotNull PathOptions rightOptions, @Nullable PanelContext panelContext, @NotNull Runnable callback) {
        if (leftOptions == null) {
            throwNotNullViolation(10);
        }
        if (rightOptions == null) {
            throwNotNullViolation(11);
        }
        if (callback == null) {
            throwNotNullViolation(12);
        }
        SyncRunner.run(this, leftPath, leftOptions, rightPath, rightOptions, panelContext, callback);
    }

    public void runSyncAsync(Path leftPath, PathOptions leftOptions, Path rightPath, PathOptions rightOptions, Runnable callback, PanelContext panelContext) {
        // Here the callback comes before the panel, followed by false and PanelDefaults.NONE,
        // which selects a different SyncRunner overload. Nothing is null-checked in this method.
        SyncRunner.run(this, leftPath, leftOptions, rightPath, rightOptions, callback, panelContext, false, PanelDefaults.NONE);
    }

    public void runAction(Action action) {
        ActionRunner.run(this, action);
    }

    public void syncPaths(Path leftPath, Path rightPath) {
        // The action comes from the ignore rules with the compare options' id and runs first. The
        // pair is remembered in the environment only after runAction returns, so an exception from
        // the action leaves it unrecorded.
        runAction(this.workspace.getIgnoreRules().createAction(leftPath, rightPath, this.workspace.getCompareEngine().getOptions().getId()));
        this.workspace.getEnvironment().remember(leftPath, rightPath);
    }

    public void syncThreeWay(@Nullable Path leftPath, @NotNull PathOptions leftOptions, @Nullable Path rightPath, @NotNull PathOptions rightOptions, @Nullable Path basePath, @NotNull PathOptions baseOptions) {
        if (leftOptions == null) {
            throwNotNullViolation(13);
        }
        if (rightOptions == null) {
            throwNotNullViolation(14);
        }
        if (baseOptions == null) {
            throwNotNullViolation(15);
        }
        // Base is the third side. Null paths are allowed, but each options object is required;
        // indices 13 to 15 name arguments 1, 3 and 5.
        ThreeWayRunner.forController(this).sync(leftPath, leftOptions, rightPath, rightOptions, basePath, baseOptions);
    }

    public void openSyncDialog(@Nullable SyncArguments arguments) {
        // A null arguments object behaves like one whose three paths are all null.
        Path leftPath = arguments != null ? arguments.getLeftPath() : null;
        Path rightPath = arguments != null ? arguments.getRightPath() : null;
        Path basePath = arguments != null ? arguments.getBasePath() : null;
        // When there is no left path and the compare settings enable the file manager, the main
        // page opens instead and nothing else in this method runs.
        if (leftPath == null && this.workspace.getCompareEngine().isShowFileManager()) {
            showMainDialog();
            return;
        }
        // Only one dialog at a time: a second request only brings the existing shell to the front,
        // and its paths are ignored.
        if (this.updateDialog != null) {
            this.updateDialog.getShell().forceActive();
            return;
        }
        this.updateDialog = new UpdateDialog(leftPath, rightPath, basePath, this);
        // Attached before open, so closing the dialog always clears updateDialog and the next call
        // creates a new one.
        this.updateDialog.addListener(new DialogListener(this));
        this.updateDialog.open();
        this.updateDialog.getShell().forceActive();
        // An update check runs each time a new dialog opens, but not when an existing dialog is
        // refocused.
        checkForUpdates();
    }

    public void handleRequest(@NotNull SyncArguments arguments) {
        if (arguments == null) {
            throwNotNullViolation(16);
        }
        // One default PathOptions instance serves every side. The flags are tested in the order
        // copy, both directories, three-way, so the first match wins; for example, copy plus
        // three-way runs a plain copy sync.
        PathOptions options = PathOptions.defaults();
        if (arguments.isCopyToFile()) {
            // The copy path has no panel and uses PanelDefaults.NONE as its callback.
            runSync(arguments.getLeftPath(), options, arguments.getRightPath(), options, null, PanelDefaults.NONE);
        } else if (arguments.isBothDirectories()) {
            syncPaths(arguments.getLeftPath(), arguments.getRightPath());
        } else if (arguments.isThreeWay()) {
            syncThreeWay(arguments.getLeftPath(), options, arguments.getRightPath(), options, arguments.getBasePath(), options);
        } else {
            openSyncDialog(arguments);
        }
    }

    public void showMainDialog() {
        // A new MainPage is created over the shared window manager on each call, and no reference
        // to it is kept.
        MainPage page = new MainPage(this.windowManager);
        page.show();
    }

    public void checkForUpdates() {
        UpdateContext updateContext = this.workspace.getCompareEngine().getUpdateContext();
        // Two checks run back to back against the same update context. The first passes a flag
        // that is true only for a preview build with the colour scheme enabled; the second passes
        // the process settings.
        this.updateChecker.check(AppInfo.getInstance().isPreview() && this.workspace.getCompareEngine().getColorScheme().isEnabled(), updateContext);
        this.updateChecker.check(this.context, updateContext);
    }

    public com.miratra.sc.application.Application getApplication() {
        return this.application;
    }

    public ProcessSettings getContext() {
        return this.context;
    }

    public void scheduleUpdateCheck(@Nullable Boolean enabled) {
        // The fixed true and the given flag, which may be null, are handed to UpgradeStatusTask
        // unchanged.
        DeferredTask task = new UpgradeStatusTask(this, true, enabled);
        // 8 hours
        task.setDelay(28800000L);
        // Every call schedules a new task, and nothing here cancels an earlier one.
        task.schedule();
    }

    public com.miratra.sc.application.Launcher getLauncher() {
        return this.launcher;
    }

    public SettingsStore getOptions() {
        return this.options;
    }

    public SettingsLoader getSettingsLoader() {
        return this.settingsLoader;
    }

    /**
     * Gathers build, platform and settings-location data into UpdateOptions and an UpdateRequest,
     * then wraps them with an UpdateChecker into the returned service. The user id must be set
     * before the key and URL are built.
     */
    private static UpdateCheckService createUpdateChecker(ProcessSettings context, SettingsFiles settingsFiles, SyncRegistry environment, SyncModel workspace, com.miratra.sc.application.Launcher launcher) {
        SettingsLocation location = settingsFiles.getLocation();
        AppInfo appInfo = AppInfo.getInstance();
        // Two large integers are parsed from the encoded strings and reach UpdateRequest only as
        // its last argument.
        Pair pair = new Pair(VariableBaseInteger.parse("5aI-xp9>r-gley2-e8dPX-JnTZl-R<XJQ-pqy0X-4laFU-OKEcD-r9vtI-5KIbj-lh0re-lfsNC-gZnbp-dzjCZ-OTIdB-SJdHR-2rA0C-pIP<d-7bqOX-T3qWK-PQzd4-MgO2L-Mqnkw-tcdR9-GMiVi-6WVxu-rJs<P-zm8RM-ZKLdN-c6KTF-FLXLY-Agv4D-yYWD6-KELuk-dn2gJ-E9rl0-iSm8k-PhlkW-AvsJH-k5YTY-JlR7C-Eglt<-P2cIg-Pgwqw-w9L7T-yzg4y-r02p6-8mgQe-JdaZT-<tagU-ywLdv-TzT>g->dD1o-q01PB-nk6zI-YpHt4-SpAp5-8QlYF-7k2Hq-Jjo8i-k297v-xFJEE-ExncN-gonDk-L0ETh-NwllL-FZ1kD-aA6lH-J4jw1-IDlGf-B07gn-YU8G0-9D>um-2ptYj-FQ5Bw-kvxuL-kES10-K3Y<s-jBUeb-GJ5we-kyXi8-1TTij-RQmIH-b2<ha-F225V-mIzDb-54BNi-6qIjR-6prs>-Hn>bu-DfhLu-1bzgw-ZWAp9-N>qXO-JIn5x-QAtxu-dkJA<-tXL9h-suC88-1tYJG-WD4<y-DdUqF-ce<iI-csRL9-aW8bc-5XO9>-zlwvO-Fh61e-VdT8Q-VmSep-WgBfb-h0Zlm-b1OqU-CBYYm-5OqHq-f8Ez9-Tb1YS-KZJXi-ILyBY-rOr4x-lKALo-i19Cv-gMwNS-cx4uN-ppmH6-2oLSL-Rdel3-xI1HR-WCd7n-ZKiEU-iZBvh-rfQxG-iW8Ua-FI6jc-6GFO3-y8twJ"), VariableBaseInteger.parse("3A-AhNWn-MOYBn-bxJiB-sS6vd-WgLzl-JpRRr-LZAKh-YVlbm-<Ljge-iTJKc-VYipH-bTDKP-RQrCE-5lXZH-EP6sv-wDHh2-nSSnh-4JcSe-QSQ7h-l294x-Gv5Lj-GuBiQ-Ej93k-Z6I3k-xL7aC-FFs<2-gve68-W2vU>-15OMg-zu<Zq-1o<mA-vMb0G-o8aIt-rRkiA-u2ayy-UA<9L-TVpiE-fPP87-i9aGG-gYMO<-yfDIZ-NpHyh->6RmF-vj<np-CHRmf-4IhYw-EKRPU-8fh9v-H>Cw1-nipgs-ovCbt-pGv9L-fFpdP-z0FpE-liXAE-EQIDi-dqOgn-cFeH2-q2jFv-0P4dO-ff91X-IroP7-A186o-3SsDH-Bvpua-KxCsE-RaZBb-UCrvL"));
        // Preview builds read a separate changelog file; the suffix goes in before the extension.
        String changelogUrl = UpdateUrls.getServer() + "nortania/changelog" + (appInfo.isPreview() ? "-eap" : "") + ".txt";
        SettingsValues values = workspace.getCompareEngine();
        ColorScheme colorScheme = values.getColorScheme();
        // The options read the update context through a function that ignores its argument, so
        // each use sees the compare engine's context at that moment.
        UpdateOptions options = new UpdateOptions(location.getId(), appInfo, colorScheme,
                values.getListener(),
                ignored -> values.getUpdateContext(),
                context);
        ModeSettings mode = values.getModeSettings();
        // Must come before encodeVersionKey, which reads the user id this call fills in.
        ensureUserId(mode);
        // The literal key "initial" is used only when the location is null.
        URL url = buildUpdateUrl(mode, location, location != null ? encodeVersionKey(location, mode) : "initial", appInfo, values);
        Set set = new HashSet();
        // Tags for the platform id, with Windows given a short fixed tag, the build number and the
        // version, each with its own prefix. A HashSet keeps no order.
        set.add(OperatingSystem.CURRENT == OperatingSystem.WINDOWS ? "win" : OperatingSystem.CURRENT.getId());
        set.add("build-" + AppInfo.getInstance().getBuildNumber());
        set.add("version-" + AppInfo.getInstance().getVersion());
        UpdateRequest request = new UpdateRequest(url, appInfo, location.getRoot(), set, location.getId(), BuildInfo.getProductName(), colorScheme, values.getListener(), "check", pair);
        // The changelog, autoupdated and latest-release addresses all hang off the same update
        // server. The last of these ends with the app channel, and the location's silent flag is
        // passed through.
        return new UpdateCheckService(new UpdateChecker(environment, launcher, changelogUrl, UpdateUrls.getServer() + "nortania/autoupdated?build=", options, location, appInfo), request, location.isSilent(), options, context, UpdateUrls.getServer() + "updates/nortania/latest-" + appInfo.getChannel());
    }

    /**
     * Builds a key from zero-padded numeric parts with Strings.fit and Strings.padLeft. A writable
     * portable location gives the location id at width 8 followed by the numeric part of the user
     * id at width 4. Every other location gives the user id's numeric part at width 10. A null
     * mode gives a null user id to parse.
     */
    private static String encodeVersionKey(@NotNull SettingsLocation location, @Nullable ModeSettings mode) {
        if (location == null) {
            throwNotNullViolation(17);
        }
        String userId = mode != null ? mode.getUserId() : null;
        // Only a portable location that is not read-only gets the two-part form with the location
        // id.
        if (location.isPortable() && !location.isReadOnly()) {
            StringBuilder builder = new StringBuilder();
            builder.append(Strings.padLeft(Strings.fit(location.getId(), 8), 8, 0, '0'));
            builder.append(Strings.padLeft(Strings.fit(Strings.parseNumber(userId), 4), 4, 0, '0'));
            return builder.toString();
        }
        return Strings.padLeft(Strings.fit(Strings.parseNumber(userId), 10), 10, 0, '0');
    }

    // Derives the id from the build tag when possible, otherwise falls back to a random one.
    private static void ensureUserId(@NotNull ModeSettings mode) {
        if (mode == null) {
            throwNotNullViolation(18);
        }
        // Returns early when an id exists, so repeated calls never replace it.
        if (mode.getUserId() != null) {
            return;
        }
        String buildTag = BuildInfo.getBuildTag();
        String userId = null;
        if (buildTag != null) {
            try {
                // The build tag's bytes go through CharsetWriters.encode and become a signed
                // BigInteger. Its absolute value is written in base 32 and fitted to 12
                // characters.
                userId = Strings.fit(new BigInteger(CharsetWriters.encode(new ByteArrayStreamSupplier(buildTag.getBytes()))).abs().toString(32), 12);
                // Replacing a leading "0" with "1" keeps a build-derived id from starting with
                // zero.
                if (userId.startsWith("0")) {
                    userId = "1" + userId.substring(1);
                }
            } catch (NoSuchAlgorithmException | NumberFormatException | IOException ignored) {
            }
        }
        // Reached when there is no build tag or the encoding threw. The id then begins with "x",
        // followed by a random number fitted to 11 characters.
        if (userId == null) {
            userId = "x" + Strings.fit(String.valueOf(Math.abs(new Random().nextLong())), 11);
        }
        mode.setUserId(userId);
    }

    /**
     * Builds the update-check URL as a query on the update server with type, version, build, os,
     * osv, bugtraces and, outside test mode, id. Only build, osv, bugtraces and id are
     * URL-encoded; type, version and os are appended raw. Both checked exceptions are rethrown as
     * IllegalValueException.
     */
    @NotNull
    private static URL buildUpdateUrl(ModeSettings mode, SettingsLocation location, @NotNull String versionKey, @NotNull AppInfo appInfo, @NotNull FormListener listener) {
        if (versionKey == null) {
            throwNotNullViolation(19);
        }
        if (appInfo == null) {
            throwNotNullViolation(20);
        }
        if (listener == null) {
            throwNotNullViolation(21);
        }
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(UpdateUrls.getServer()).append("nortania/autoupdate");
            builder.append("?type=");
            builder.append(ModeSettings.typeOf(mode, location));
            builder.append("&version=");
            builder.append(appInfo.getVersion());
            builder.append("&build=");
            appendEncoded(String.valueOf(appInfo.getBuildNumber()), builder);
            builder.append("&os=");
            builder.append(Config.os);
            builder.append("&osv=");
            appendEncoded(Config.osVersion, builder);
            builder.append("&bugtraces=");
            // While debugging, the value gains a prefix, for example debugging-on; otherwise it is
            // on or off alone.
            if (Environment.debugging) {
                appendEncoded("debugging-", builder);
            }
            appendEncoded(listener.isEnabled() ? "on" : "off", builder);
            // Test mode leaves out the id parameter entirely.
            if (!Environment.testMode) {
                builder.append("&id=");
                appendEncoded(versionKey, builder);
            }
            return new URL(builder.toString());
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            throw new IllegalValueException(e);
        }
    }

    /**
     * A null value appends nothing, but the parameter name is already written, so a null osVersion
     * leaves "osv=" followed directly by the next parameter.
     */
    private static void appendEncoded(@Nullable String value, @NotNull StringBuilder builder) throws UnsupportedEncodingException {
        if (builder == null) {
            throwNotNullViolation(22);
        }
        if (value == null) {
            return;
        }
        builder.append(URLEncoder.encode(value, "UTF-8"));
    }

    /**
     * Only index 9, the getSessionStore return check, gives IllegalStateException with no
     * argument. Every other index is a parameter check and gives IllegalArgumentException naming
     * the zero-based position; for example, index 21 (a null listener, the fifth parameter of
     * buildUpdateUrl) gives "Argument 4".
     */
    private static void throwNotNullViolation(int index) {
        String message;
        switch (index) {
            case 9:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int argumentCount;
        switch (index) {
            case 9:
                argumentCount = 0;
                break;
            default:
                argumentCount = 1;
                break;
        }
        Object[] arguments = new Object[argumentCount];
        // Constructor indices 0 to 8 map to positions 0, 1, 2, 4, 5, 6, 7, 8 and 9; position 3,
        // pluginContext, is skipped because it is never checked. Indices 16 to 18 fall to the
        // default, position 0.
        switch (index) {
            case 1:
            case 10:
            case 13:
            case 22:
                arguments[0] = "1";
                break;
            case 2:
            case 19:
                arguments[0] = "2";
                break;
            case 3:
            case 21:
                arguments[0] = "4";
                break;
            case 4:
            case 12:
            case 15:
                arguments[0] = "5";
                break;
            case 5:
                arguments[0] = "6";
                break;
            case 6:
                arguments[0] = "7";
                break;
            case 7:
                arguments[0] = "8";
                break;
            case 8:
                arguments[0] = "9";
                break;
            case 9:
                break;
            case 11:
            case 14:
            case 20:
                arguments[0] = "3";
                break;
            default:
                arguments[0] = "0";
                break;
        }
        String formatted = String.format(message, arguments);
        RuntimeException exception;
        switch (index) {
            case 9:
                exception = new IllegalStateException(formatted);
                break;
            default:
                exception = new IllegalArgumentException(formatted);
                break;
        }
        throw exception;
    }
}
