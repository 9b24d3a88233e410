/*
 * Starts the application. It parses command-line options, prepares the settings directory
 * (migrating an older install when the directory is new) and sets up logging, and it can instead
 * print help or write the default theme files. Otherwise it opens a display and a splash window
 * and hands the rest of startup to a background task runner. That task takes a single-instance
 * lock, loads settings, licenses and the command server, builds the MainController and runs the
 * update check. Most failure paths show a dialog, shut down the UI context and exit with status
 * -1, 1, 2 or 0.
 */
package com.miratra.nortania;

import com.miratra.encoding.io.PathUtil;
import com.miratra.sc.application.ApplicationPaths;
import com.miratra.sc.application.ApplicationProperties;
import com.miratra.sc.application.ApplicationStarter;
import com.miratra.sc.application.AssertionHandler;
import com.miratra.sc.application.ScApplicationStarterJnaHelper;
import com.miratra.sc.application.SplashWindow;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.TreeSet;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpecBuilder;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.ActivateCommand;
import nortania.AppContext;
import nortania.AppContext2;
import nortania.AppInfo;
import nortania.AppSession;
import nortania.Assertions;
import nortania.BackgroundExecutor;
import nortania.BrowserLauncher;
import nortania.BuildInfo;
import nortania.ClassLoaderHelper;
import nortania.CommandRegistrar;
import nortania.CommandRegistry;
import nortania.CommandServer;
import nortania.CommandServerFailure;
import nortania.CommandSetup;
import nortania.CompareImages;
import nortania.Config;
import nortania.DefaultBrowserLauncher;
import nortania.Environment;
import nortania.ExceptionHandlers;
import nortania.InstanceLock;
import nortania.LicenseException;
import nortania.LockFile;
import nortania.LogLevel;
import nortania.LogSettings;
import nortania.Logger;
import nortania.LoggerFactory;
import nortania.MessageDialogs;
import nortania.ModeSettings;
import nortania.NativeLibraries;
import nortania.NavIcons;
import nortania.OpenPathCommand;
import nortania.PanelContext;
import nortania.PanelFactory;
import nortania.Platform;
import nortania.ProcessSettings;
import nortania.ProgressMonitor;
import nortania.RestartDialogText;
import nortania.SettingsAccess;
import nortania.SettingsFactory;
import nortania.SettingsFiles;
import nortania.SettingsLocation;
import nortania.SettingsStore;
import nortania.SettingsValues;
import nortania.ShellStyles;
import nortania.StartupDelay;
import nortania.SyncOptions;
import nortania.SyncRegistry;
import nortania.SyncRegistryFactory;
import nortania.SyncState;
import nortania.UpdateChecker2;
import nortania.UpdateSettings;
import nortania.UpdateUrls;

public final class NortaNiaApp extends ApplicationStarter {
  /**
   * Sync options: registered on the parser in configureOptions and filled in run, then forwarded
   * to a running instance or handled by the new MainController.
   */
  private final SyncArguments options = new SyncArguments();
  /**
   * Default settings root, fixed at construction; migration resolves the per-version folders of
   * older installs under it, while the current settings directory comes from ApplicationPaths.
   */
  private final Path settingsRoot;
  /**
   * Set by configureOptions; run tests the parsed option set for it.
   */
  private OptionSpecBuilder writeThemeOption;
  /**
   * Filled by initSettingsStore from the loaded properties and later given to the MainController.
   */
  private SettingsStore settingsStore;

  public NortaNiaApp(@NotNull final String[] args) {
    super("nortania", args);

    BuildInfo.initialize("NortaNia", "NortaNia", "nortania@vendor.example", "sales@vendor.example", "vendor", "vendor");
    this.settingsRoot = ApplicationPaths.getDefaultSettingsRoot();
  }

  @Override
  protected void configureOptions(@NotNull final OptionParser parser) {
    super.configureOptions(parser);
    options.registerOptions(parser);
    this.writeThemeOption = parser.accepts("write-default-theme-file", "write the default theme file");
  }

  @Override
  protected void run(@NotNull final OptionSet optionSet) {
    // The Java version is checked before any settings or logging work starts.
    checkJavaVersion("11");

    final ApplicationPaths appPaths =
        ApplicationPaths.create(AppInfo.getInstance().getSettingsDirectoryName(), this.settingsRoot);
    final ApplicationProperties baseInfo = new ApplicationProperties(appPaths, "nortania.properties", "nortania.vmoptions");
    final SyncOptions legacyOptions = SettingsFactory.create(appPaths.getBaseDirectory(), AppInfo.getInstance());

    // The settings directory is created and migrated before logging is configured, so a failure
    // there is written to standard error and ends the process with -1.
    initSettingsStore(appPaths, baseInfo, legacyOptions);
    initLogging(appPaths);

    // Help output and theme writing both return before the options are parsed or a display is
    // created, so neither opens a window.
    if (isHelpRequested(optionSet)) {
      System.out.println("Usage: nortania [OPTION]... [--] [FILE]...");
      System.out.println(" [FILE]...:");
      System.out.println("  Directory Compare: <left-dir>  <right-dir>");
      System.out.println("  File Compare     : <left-file> <right-file>");
      System.out.println("                     <left-dir>  <right-file>");
      System.out.println("                     <left-file> <right-dir>");
      System.out.println("  File Merge       : <left-file> <right-file> <merge-file>");
      System.out.println();
      System.out.println("  If just one file/dir is specified, the welcome dialog shows and suggests the");
      System.out.println("  path in the clipboard as second path for the file or directory compare.");
      System.out.println();
      System.out.println("  Use -- to separate options from files, even if a file is named '--help'.");
      System.out.println();
      printOptionsHelp();
      return;
    }

    if (optionSet.has(this.writeThemeOption)) {
      // Each call pairs a bundled theme properties name with a target file in the settings
      // directory.
      writeDefaultThemeFile("sync-light-theme.properties", appPaths.getSettingsDirectory().resolve(
          "own-light.theme"));
      writeDefaultThemeFile("sync-dark-theme.properties", appPaths.getSettingsDirectory().resolve(
          "own-dark.theme"));
      return;
    }

    this.options.parseOptions(optionSet);
    logPaths(appPaths, systemLogger());

    final Display display = createDisplay(appPaths);
    ThemeSetup.applyTheme(display);

    final ProgressMonitor progressWindow =
        SplashWindow.open(AppSession.current(), display, 1);

    // This one executor is the task runner for the whole startup and is later passed to bug
    // reporting, the temp file manager, the command server and the MainController.
    final ProcessSettings taskRunner = BackgroundExecutor.INSTANCE;
    ShellStyles.apply(display);
    setTaskRunner(taskRunner);

    AppSession.start();

    NavIcons.init();
    CompareImages.loadImages();
    BrowserLauncher.setInstance(new DefaultBrowserLauncher(taskRunner));
    // The rest of startup runs on the task runner. A successful start returns early. An
    // IOException gets the fatal failure dialog and any other exception goes to Assertions.handle;
    // after either, the UI context is shut down and the process exits with -1.
    taskRunner.execute(() -> {
      try {
        startApplication(appPaths, legacyOptions, taskRunner, display, progressWindow);
        return;
      } catch (final IOException e) {
        new FatalStartupFailureTask(this, e).open();
      } catch (final Exception e) {
        Assertions.handle(e);
      }

      AppContext2.runLater(() -> {
        AppContext2.shutdown();
        System.exit(-1);
      });
    });

    // Once AppContext2.finish() returns, the process exits with 0.
    AppContext2.finish();
    System.exit(0);
  }

  private void startApplication(
      final ApplicationPaths appPaths,
      final SyncOptions legacyOptions,
      final ProcessSettings taskRunner,
      final Display display,
      final ProgressMonitor progressWindow) throws IOException {
    initPaths(appPaths);

    // A negative result from the macOS check means the user chose Exit.
    if (Platform.isMac() && new UnsupportedMacOsCheck(this).open() < 0) {
      System.exit(0);
    }

    progressWindow.setText("Trying to find a running instance...");
    final Path lockFilePath = InstanceLock.getLockPath(appPaths);
    final LockFile lockFile = new LockFile(lockFilePath);
    // If another instance holds the lock and the session is not headless, that instance is asked
    // to release it, unless the exitRunningInstance setting is false. The lock is then tried once
    // more after one second.
    boolean lockAcquired = lockFile.tryLock(true);
    if (!lockAcquired && !Environment.isHeadless() && Config.getBoolean("exitRunningInstance", true)) {
      // ask the running instance to exit, then retry
      InstanceLock.release(appPaths);

      StartupDelay.sleepSeconds(1.0);

      lockAcquired = lockFile.tryLock(true);
    }

    // Progress is counted in tenths: 1 after the lock, 3 after app info, 4 after settings, 6 after
    // the command server and 9 after its commands.
    progressWindow.setProgress(1, 10);

    // Without the lock, the options are forwarded to the running instance. This process exits with
    // 0 when that works; otherwise it shows an error naming the lock file and exits with -1.
    if (!lockAcquired) {
      progressWindow.setText("Trying to connect to running instance...");
      final boolean connected = InstanceLock.connect(this.options, appPaths);
      if (!connected) {
        MessageDialogs.showError(
            null,
            BuildInfo.getProductName(),
            "It seems that " + BuildInfo.getProductName() + " is already running.",
            "Instead of running separate instances you can open multiple project windows in " + BuildInfo.getProductName() + ".\n\n"
                + "If you are sure that no " + BuildInfo.getProductName() + " instance is running any more"
                + " you should delete the lock file\n" + PathUtil.toDisplayString(lockFilePath),
            false,
            AppContext2.getInstance().getPanelContext());
      }
      AppContext2.shutdown();
      System.exit(connected ? 0 : -1);
      return;
    }

    final Logger startupLogger = LoggerFactory.getLogger("startup");

    progressWindow.setText("Setting up JNA...");
    setUpJna(appPaths.getSettingsDirectory(), startupLogger);
    ScApplicationStarterJnaHelper.initJna(appPaths, startupLogger);

    progressWindow.setText("Setting up log...");
    initBugReporting(taskRunner);

    final AppInfo productInfo = AppInfo.getInstance();

    registerAppInfo(productInfo);
    AppContext.init(productInfo, LoggerFactory.getLogger("nortania.update"), NortaNiaUpdater.class.getName());
    progressWindow.setProgress(3, 10);

    startDeadlockDetection(display, LoggerFactory.getLogger("deadlock-detection"));

    progressWindow.setText("Loading settings...");
    // The same history set goes to the SyncModel and is later registered with the sync registry,
    // so both work on one collection.
    final TreeSet historyContainer = new TreeSet<>();
    final SyncModel settings = new SyncModel(historyContainer, appPaths);

    ExceptionHandlers.registerSettings(settings.getCompareEngine());

    // The theme is applied on the UI context. The resolved theme file is passed only when the
    // theme name is "auto" or the settings mark the theme as automatic; otherwise null is passed.
    AppContext2.execute(() -> {
      final SettingsValues engineSettings = settings.getCompareEngine();
      final String theme = engineSettings.getThemeName();
      final String themePath = resolveThemeFile(
          display, theme, "sync-light-theme.properties", "sync-dark-theme.properties", "sync-dark-default-theme.properties");
      engineSettings.getThemeManager().apply(
          display,
          "auto".equals(theme) || engineSettings.isThemeAuto() ? themePath : null);
    });

    progressWindow.setProgress(4, 10);

    final SyncRegistry syncRegistry = SyncRegistryFactory.create(settings.getFileCache());
    registerHistory(syncRegistry, historyContainer);

    final Path tempDir;
    try {
      // The prefix is the lower-cased product name plus "-", e.g. "nortania-" for NortaNia, and
      // Locale.ROOT keeps the lower-casing independent of the user's locale. A failure is rethrown
      // with a permissions hint, and run turns it into the fatal failure dialog.
      tempDir = Files.createTempDirectory(BuildInfo.getProductName().toLowerCase(Locale.ROOT) + "-");
    } catch (final IOException e) {
      throw new IOException("Failed to create a temp directory. Please check your file permissions.", e);
    }
    settings.getContentSettings().getTempFileManager().init(tempDir, syncRegistry, taskRunner);

    final Path url = UpdateChecker2.resolveUrl(UpdateUrls.build(BuildInfo.getVersion(), BuildInfo.getPlatform()));
    // The result may be null; it is handed on when the regular update check is scheduled.
    final Boolean upgradeFailure = UpdateChecker2.readLog(appPaths.getSettingsDirectory().resolve("updater-log.txt"), url);

    // A pending restart shows an info dialog and exits with 2 before any license or session setup.
    exitOnRestartRequired();

    final String licenseServerUrl = Config.getString(
        "licenseServerUrl",
        "https://www.vendor.example/licenses?requestLicense&product=NortaNia");
    final PanelFactory panelFactory = new PanelFactory(
        licenseServerUrl,
        legacyOptions,
        settings.getCompareEngine().getModeSettings(),
        settings.getCompareEngine().getLicenseSettings(),
        taskRunner,
        settings.getCompareEngine().getProxySettings(),
        new SettingsAccess(legacyOptions),
        AppInfo.getInstance(),
        new CommandRegistry(legacyOptions));

    // This may end the process with 1 if setup is still needed after the setup dialog.
    final CommandSetup commandSetup = prepareSync(appPaths, legacyOptions, panelFactory, settings, syncRegistry);

    // This runs before the session is initialised, so the settings it saves are in place before
    // the MainController is built.
    if (settings.getCompareEngine().shouldConfigureBugReporting()) {
      new BugReportTask(this, settings).open();
    }

    initSession(
        legacyOptions.getSettingsLocation(),
        settings.getCompareEngine().getModeSettings(),
        commandSetup,
        syncRegistry);

    final CommandServer commandServer;
    progressWindow.setText("Installing command server...");

    // If the command server cannot be installed, the error is logged and reported, and startup
    // stops here without building the MainController.
    try {
      commandServer = InstanceLock.installCommandServer(appPaths, taskRunner);
    } catch (final IOException e) {
      final Logger logger = LoggerFactory.getLogger("command-server");
      logger.error(e);
      CommandServerFailure.report();
      return;
    }

    progressWindow.setProgress(6, 10);

    final MainController applicationInstance = new MainController(
        appPaths,
        legacyOptions,
        panelFactory,
        commandSetup,
        settings,
        syncRegistry,
        this.settingsStore,
        tempDir,
        display,
        taskRunner);

    if (Platform.isWindows()) {
      AppContext2.execute(() -> createMenu(display, applicationInstance));
    }

    // Commands that open paths in this instance or activate it are registered only when a server
    // exists; otherwise the 9/10 progress step is skipped.
    if (commandServer != null) {
      commandServer.addCommand(new OpenPathCommand(applicationInstance.getMainWindow()));
      commandServer.addCommand(new ActivateCommand());

      CommandRegistrar.register(commandServer, applicationInstance);

      progressWindow.setProgress(9, 10);
    }

    // Handling the command-line request and, on Windows, installing the dock listener are wrapped
    // in one runnable so that either the update check runs it or this method does.
    final Runnable appStarter = () -> AppContext2.execute(() -> {
      applicationInstance.handleRequest(this.options);
      if (Platform.isWindows()) {
        new DeferredAppStarter(this, display, applicationInstance).install();
      }
    });

    // When the update check takes over, startup ends here and appStarter is not run directly.
    if (!runUpdateCheck(applicationInstance, appStarter, upgradeFailure, AppContext2.getInstance().getPanelContext())) {
      return;
    }

    appStarter.run();
  }

  /**
   * Builds the application menu for the main window on the UI context; it is called only on
   * Windows.
   */
  private void createMenu(final Display display, final MainController session) {
    final PanelContext shell = AppContext2.getInstance().getPanelContext();
    new ApplicationMenu(this, session, shell).install(BuildInfo.getProductName(), session.getMainWindow(), display);
  }

  /**
   * Logs product version, build number, system properties and settings location to the
   * nortania.system logger.
   */
  private void initLogging(final ApplicationPaths appPaths) {
    configureLogging(appPaths, "/nortania/logger.properties", null);
    final Logger logger = LoggerFactory.getLogger("nortania.system");
    logger.info(BuildInfo.getProductName() + " version " + AppInfo.getInstance().getVersion());
    logger.info(BuildInfo.getProductName() + " running build " + AppInfo.getInstance().getBuildNumber());
    logSystemProperties();
    logSettingsLocation(appPaths, logger);
  }

  private void initBugReporting(final ProcessSettings taskRunner) {
    // The bug report environment is registered first. The assertion handler then reports to the
    // URL from the bug.report.url setting or its built-in default.
    ExceptionHandlers.registerBugReportSettings(new BugReportEnvironment(this, taskRunner));

    final AppInfo info = AppInfo.getInstance();
    final int buildNumber = info.getBuildNumber();
    final String reportUrl = Config.getString("bug.report.url", "https://www.vendor.example/api/bugreport/nortania");
    final AssertionHandler assertionHandler =
        AssertionHandler.install(info.getProductId(), buildNumber, reportUrl, null, taskRunner, false);

    LogSettings.setLevel(LogLevel.INFO);

    final Logger startupLogger = systemLogger();

    ClassLoaderHelper.logClassPath(NortaNiaApp.class.getClassLoader(), startupLogger);
    NativeLibraries.init();

    setAssertionHandler(assertionHandler);
    logSystemProperties();
  }

  private CommandSetup prepareSync(
      final ApplicationPaths appPaths,
      final SyncOptions options,
      final PanelFactory panelFactory,
      final SyncModel settings,
      final SyncRegistry syncRegistry) {

    final ModeSettings compareSettings = settings.getCompareEngine().getModeSettings();
    final AppInfo info = AppInfo.getInstance();
    // If setup is needed, the setup dialog opens. A negative result, or a state that still needs
    // setup when read again after the dialog, ends the process with 1.
    final SyncState state = options.getState(compareSettings, true);
    // This registry is returned as the CommandSetup used for the session and the MainController.
    // It is a separate instance from the one passed to PanelFactory.
    final CommandRegistry commandRegistry = new CommandRegistry(options);
    if (state.needsSetup()) {
      final SyncViewFactory confirmSetup = new SyncViewFactory(this, options, compareSettings, state, appPaths, settings, panelFactory);
      if (confirmSetup.open() < 0 || options.getState(compareSettings, true).needsSetup()) {
        AppContext2.shutdown();
        System.exit(1);
      }
    }

    applyLicenseState(info, state, commandRegistry, syncRegistry);
    return commandRegistry;
  }

  private void initSession(
      final SettingsLocation settingsLocation,
      final ModeSettings compareSettings,
      final CommandSetup commandSetup,
      final SyncRegistry syncRegistry) {
    initLicense(settingsLocation, compareSettings);
    initCommands(settingsLocation, commandSetup, syncRegistry);
  }

  private void initSettingsStore(ApplicationPaths appPaths, ApplicationProperties baseInfo, SettingsFiles config) {
    final Path settingsRoot = appPaths.getSettingsDirectory();
    // The settings files object is pointed at the new directory before migration, which imports
    // licenses through it.
    config.setSettingsDirectory(settingsRoot);

    // Migration runs only when the directory did not exist yet and ApplicationPaths asks for it,
    // so an existing settings directory never receives old files.
    if (!Files.isDirectory(settingsRoot)) {
      if (!PathUtil.createDirectories(settingsRoot)) {
        System.err.println("Could not find or create directory \"" + PathUtil.toDisplayString(settingsRoot) + "\"!");
        System.exit(-1);
      }

      if (appPaths.shouldMigrate()) {
        migrateLegacySettings(appPaths, settingsRoot, config);
      }
    }

    baseInfo.load();
    this.settingsStore = baseInfo.getSettingsStore();
  }

  /**
   * Installs the default accelerators and settings files, then copies from the first older
   * settings folder that exists, newest first. The || chain stops at the first call returning
   * true, so with both 4 and 3.5 present only 4 is copied. Folders for 4 and later hold YAML
   * files, 3.x folders hold XML. Windows looks only under the default root. Linux falls back to
   * ~/.nortania/3 for the oldest. Other platforms use ~/.nortania for every folder below the 3.5
   * folder under the root.
   */
  private boolean migrateLegacySettings(
      ApplicationPaths appPaths, Path settingsRoot, SettingsFiles config) {
    installDefaultFile("accelerators.xml",appPaths);
    installDefaultFile("settings.xml",appPaths);

    Path userHome = Path.of(Config.HOME_DIR);
    if (Platform.isWindows()) {
      return migrateYamlSettings(this.settingsRoot.resolve("4.1"), settingsRoot, config) ||
          migrateYamlSettings(this.settingsRoot.resolve("4"), settingsRoot, config) ||
          migrateXmlSettings(this.settingsRoot.resolve("3.5"), settingsRoot, config) ||
          migrateXmlSettings(this.settingsRoot.resolve("3.4"), settingsRoot, config) ||
          migrateXmlSettings(this.settingsRoot.resolve("3.3"), settingsRoot, config) ||
          migrateXmlSettings(this.settingsRoot.resolve("3.2"), settingsRoot, config) ||
          migrateXmlSettings(this.settingsRoot.resolve("3.1"), settingsRoot, config) ||
          migrateXmlSettings(this.settingsRoot.resolve("3"), settingsRoot, config);
    } else if (Platform.isLinux()) {
      return migrateYamlSettings(this.settingsRoot.resolve("4.1"), settingsRoot, config) ||
        migrateYamlSettings(this.settingsRoot.resolve("4"), settingsRoot, config) ||
        migrateXmlSettings(this.settingsRoot.resolve("3.5"), settingsRoot, config) ||
        migrateXmlSettings(this.settingsRoot.resolve("3.4"), settingsRoot, config) ||
        migrateXmlSettings(this.settingsRoot.resolve("3.3"), settingsRoot, config) ||
        migrateXmlSettings(this.settingsRoot.resolve("3.2"), settingsRoot, config) ||
        migrateXmlSettings(this.settingsRoot.resolve("3.1"), settingsRoot, config) ||
        migrateXmlSettings(PathUtil.resolve(userHome, ".nortania/3"), settingsRoot, config);
    } else {
      return migrateYamlSettings(this.settingsRoot.resolve("4.1"), settingsRoot, config) ||
        migrateYamlSettings(this.settingsRoot.resolve("4"), settingsRoot, config) ||
        migrateXmlSettings(this.settingsRoot.resolve("3.5"), settingsRoot, config) ||
        migrateXmlSettings(PathUtil.resolve(userHome, ".nortania/3.5"), settingsRoot, config) ||
        migrateXmlSettings(PathUtil.resolve(userHome, ".nortania/3.4"), settingsRoot, config) ||
        migrateXmlSettings(PathUtil.resolve(userHome, ".nortania/3.3"), settingsRoot, config) ||
        migrateXmlSettings(PathUtil.resolve(userHome, ".nortania/3.2"), settingsRoot, config) ||
        migrateXmlSettings(PathUtil.resolve(userHome, ".nortania/3.1"), settingsRoot, config) ||
        migrateXmlSettings(PathUtil.resolve(userHome, ".nortania/3"), settingsRoot, config);
    }
  }

  /**
   * Returns false only when the folder is missing; otherwise it copies the five YAML files and the
   * license and returns true, which ends the search in migrateLegacySettings.
   */
  private boolean migrateYamlSettings(Path oldSettingsRoot, Path settingsRoot, SettingsFiles config) {
    if (!Files.isDirectory(oldSettingsRoot)) {
      return false;
    }

    copySettingsFile("accelerators.yml", oldSettingsRoot, settingsRoot);
    copySettingsFile("history.yml", oldSettingsRoot, settingsRoot);
    copySettingsFile("preferences.yml", oldSettingsRoot, settingsRoot);
    copySettingsFile("profiles.yml", oldSettingsRoot, settingsRoot);
    copySettingsFile("state.yml", oldSettingsRoot, settingsRoot);

    migrateLicense(oldSettingsRoot, config);

    return true;
  }

  /**
   * Same as the YAML path but for the four XML files of 3.x installs.
   */
  private boolean migrateXmlSettings(Path oldSettingsRoot, Path settingsRoot, SettingsFiles config) {
    if (!Files.isDirectory(oldSettingsRoot)) {
      return false;
    }

    copySettingsFile("accelerators.xml", oldSettingsRoot, settingsRoot);
    copySettingsFile("history.xml", oldSettingsRoot, settingsRoot);
    copySettingsFile("projects.xml", oldSettingsRoot, settingsRoot);
    copySettingsFile("settings.xml", oldSettingsRoot, settingsRoot);

    migrateLicense(oldSettingsRoot, config);

    return true;
  }

  /**
   * Imports the old license when the settings files accept it. IO and license errors are dropped,
   * so a bad license never stops the migration.
   */
  private void migrateLicense(Path oldSettingsRoot, SettingsFiles config) {
    try {
      final Path licenseFile = oldSettingsRoot.resolve("license");
      if (config.canImportLicense(licenseFile)) {
        config.importLicense(licenseFile);
      }
    } catch (final IOException | LicenseException e) {
    }
  }

  private static Logger systemLogger() {
    return LoggerFactory.getLogger("nortania.system");
  }

  /**
   * Exits with status 2 after the restart notice.
   */
  private static void exitOnRestartRequired() {
    final AppInfo info = AppInfo.getInstance();
    if (info.isRestartRequired()) {
      MessageDialogs.showInfo(null, RestartDialogText.getTitle(), RestartDialogText.getMessage(), RestartDialogText.getDetails(), true, AppContext2.getInstance().getPanelContext());
      AppContext2.shutdown();
      System.exit(2);
    }
  }

  /**
   * Returns false when UpdateChecker2.check returns true; in that case appStarter has been handed
   * to the checker and the caller must not run it. Otherwise it schedules the regular update check
   * with the updater-log result and returns true.
   */
  private boolean runUpdateCheck(@NotNull final MainController session, @NotNull final Runnable appStarter, @Nullable final Boolean upgradeFailure, @NotNull final PanelContext shell) {
    final UpdateChecker2 updateChecker = new UpdateChecker2(
        session.getContext());

    final UpdateSettings settings = session.getWorkspace().getSettings().getUpdateState();
    if (updateChecker.check(
        session.getUpdateChecker().getConfiguration(),
        appStarter,
        AppInfo.getInstance(),
        session.getUpdateState().getState(),
        settings,
        shell
    )) {
      return false;
    }

    session.scheduleUpdateCheck(upgradeFailure);
    return true;
  }
}
