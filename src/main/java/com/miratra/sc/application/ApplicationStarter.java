package com.miratra.sc.application;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpecBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.AppContext2;
import nortania.AppInfo;
import nortania.CommandRegistry;
import nortania.CommandSetup;
import nortania.LogSettings;
import nortania.Logger;
import nortania.LoggerFactory;
import nortania.ModeSettings;
import nortania.Notification;
import nortania.NotificationSeverity;
import nortania.ProcessSettings;
import nortania.SettingsLocation;
import nortania.SyncOptions;
import nortania.SyncRegistry;
import nortania.SyncState;

/**
 * The start of a program: parses its command line, then runs the program with {@link #run(OptionSet)}. The
 * protected steps are the ones every program start needs (Java version, logging, display, theme file, ...).
 */
public abstract class ApplicationStarter {

    private static final long DEADLOCK_CHECK_MILLIS = 10_000;
    /** How long before the end of the support period the program reminds of it. */
    private static final long SUPPORT_REMINDER_DAYS = 30;

    private final String applicationId;
    private final String[] args;
    private OptionParser parser;
    private OptionSpecBuilder helpOption;
    private ProcessSettings taskRunner;
    private ApplicationPaths paths;

    protected ApplicationStarter(@NotNull String applicationId, @NotNull String[] args) {
        this.applicationId = applicationId;
        this.args = args.clone();
    }

    /**
     * Parses the command line and runs the program; a wrong command line is reported with the options' help, and
     * the program exits with 1.
     */
    public void run() {
        parser = new OptionParser();
        configureOptions(parser);
        final OptionSet optionSet;
        try {
            optionSet = parser.parse(args);
        } catch (OptionException e) {
            System.err.println(e.getMessage());
            printOptionsHelp();
            System.exit(1);
            return;
        }
        run(optionSet);
    }

    /**
     * Declares the program's options; the base declares -h/--help.
     */
    protected void configureOptions(@NotNull OptionParser parser) {
        helpOption = parser.acceptsAll(List.of("h", "help", "?"), "show this help");
        helpOption.forHelp();
    }

    protected abstract void run(@NotNull OptionSet optionSet);

    protected boolean isHelpRequested(@NotNull OptionSet optionSet) {
        return helpOption != null && optionSet.has(helpOption);
    }

    /**
     * Prints the table of the options to the standard output.
     */
    protected void printOptionsHelp() {
        try {
            parser.printHelpOn(System.out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends the program with an error message if the Java runtime is older than the given feature version.
     */
    protected void checkJavaVersion(@NotNull String minimumVersion) {
        final int required = Integer.parseInt(minimumVersion);
        final int running = Runtime.version().feature();
        if (running < required) {
            System.err.println(applicationId + " needs Java " + required + " or newer, but runs on Java " + running + ".");
            System.exit(1);
        }
    }

    /**
     * Copies the resource (a name at the class path's root) to the file, replacing it.
     */
    protected void writeDefaultThemeFile(@NotNull String resource, @NotNull Path target) {
        try (InputStream in = openResource(resource)) {
            Files.createDirectories(target.toAbsolutePath().getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            System.out.println("Wrote " + target);
        } catch (IOException e) {
            System.err.println("Could not write " + target + ": " + e.getMessage());
        }
    }

    /**
     * Copies the default settings file {@code <name>} from the class path into the settings directory, unless that
     * file exists already or the program has no such default.
     */
    protected void installDefaultFile(@NotNull String name, @NotNull ApplicationPaths paths) {
        final Path target = paths.getSettingsDirectory().resolve(name);
        final ClassLoader loader = getClass().getClassLoader();
        if (Files.exists(target) || loader.getResource(name) == null) {
            return;
        }
        try (InputStream in = openResource(name)) {
            Files.copy(in, target);
        } catch (IOException e) {
            System.err.println("Could not write " + target + ": " + e.getMessage());
        }
    }

    /**
     * Copies the settings file {@code name} from an older settings directory, if it is there.
     */
    protected void copySettingsFile(@NotNull String name, @NotNull Path fromDirectory, @NotNull Path toDirectory) {
        final Path source = fromDirectory.resolve(name);
        if (!Files.isRegularFile(source)) {
            return;
        }
        try {
            Files.copy(source, toDirectory.resolve(name), StandardCopyOption.REPLACE_EXISTING,
                       StandardCopyOption.COPY_ATTRIBUTES);
        } catch (IOException e) {
            System.err.println("Could not copy " + source + ": " + e.getMessage());
        }
    }

    /**
     * Sets up the log file in the log directory (null: the settings directory) with the logger levels of the
     * class-path resource.
     */
    protected void configureLogging(@NotNull ApplicationPaths paths, @NotNull String resource,
                                    @Nullable Path logDirectory) {
        try {
            LogSettings.configure(logDirectory != null ? logDirectory : paths.getSettingsDirectory(), resource);
        } catch (IOException e) {
            System.err.println("Could not set up the log: " + e.getMessage());
        }
    }

    protected void logSystemProperties() {
        final Logger logger = nortania.LoggerFactory.getLogger("nortania.system");
        for (String key : List.of("java.version", "java.vendor", "java.home", "os.name", "os.version", "os.arch",
                                  "user.dir", "file.encoding", "sun.jnu.encoding")) {
            logger.info(key + "=" + System.getProperty(key));
        }
    }

    protected void logSettingsLocation(@NotNull ApplicationPaths paths, @NotNull Logger logger) {
        logger.info("Settings directory: " + paths.getSettingsDirectory());
    }

    protected void logPaths(@NotNull ApplicationPaths paths, @NotNull Logger logger) {
        logger.info("Installation directory: " + ApplicationPaths.getBaseDirectory());
        logSettingsLocation(paths, logger);
        logger.info("Log file: " + LogSettings.getLogFile());
    }

    /**
     * Creates the program's display on the calling thread, which becomes the UI thread.
     */
    @NotNull
    protected Display createDisplay(@NotNull ApplicationPaths paths) {
        Display.setAppName(applicationId);
        return Display.getDefault();
    }

    protected void initPaths(@NotNull ApplicationPaths paths) {
        this.paths = paths;
    }

    /**
     * Lets JNA unpack its native library into the settings directory instead of the shared temporary directory.
     */
    protected void setUpJna(@NotNull Path settingsDirectory, @NotNull Logger logger) {
        final Path jnaDirectory = settingsDirectory.resolve("jna");
        try {
            Files.createDirectories(jnaDirectory);
            System.setProperty("jna.tmpdir", jnaDirectory.toString());
            logger.info("JNA directory: " + jnaDirectory);
        } catch (IOException e) {
            logger.warn("Could not create the JNA directory " + jnaDirectory, e);
        }
    }

    /**
     * Logs the product, version and build the program runs as.
     */
    protected void registerAppInfo(@NotNull AppInfo appInfo) {
        nortania.LoggerFactory.getLogger("nortania.system").info(
                "Product " + appInfo.getProductId() + ", version " + appInfo.getVersion() + ", build "
                + appInfo.getBuildNumber());
    }

    /**
     * Starts a background thread that logs the threads that are deadlocked, once per deadlock; when the UI thread
     * is one of them, the log tells why the program no longer responds.
     */
    protected void startDeadlockDetection(@NotNull Display display, @NotNull Logger logger) {
        final Thread uiThread = display.getThread();
        final Thread detector = new Thread(() -> {
            final ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            long[] reported = null;
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(DEADLOCK_CHECK_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                final long[] ids = bean.findDeadlockedThreads();
                if (ids != null && !java.util.Arrays.equals(ids, reported)) {
                    final StringBuilder message = new StringBuilder("Deadlock detected");
                    for (ThreadInfo info : bean.getThreadInfo(ids, true, true)) {
                        if (info != null) {
                            message.append(info.getThreadId() == uiThread.getId() ? "\n(UI thread) " : "\n")
                                   .append(info);
                        }
                    }
                    logger.error(message.toString());
                }
                reported = ids;
            }
        }, "deadlock-detection");
        detector.setDaemon(true);
        detector.start();
    }

    /**
     * Returns the theme file to apply for the theme name: the user's own theme file in the settings directory
     * (own-light.theme / own-dark.theme) if there is one, else the resource of the light, dark or (when the system
     * is dark and the user chose no theme) default dark theme.
     */
    @NotNull
    protected String resolveThemeFile(@NotNull Display display, @Nullable String theme, @NotNull String lightResource,
                                      @NotNull String darkResource, @NotNull String darkDefaultResource) {
        final boolean explicit = "light".equals(theme) || "dark".equals(theme);
        final boolean dark = explicit ? "dark".equals(theme) : Display.isSystemDarkTheme();
        if (paths != null) {
            final Path own = paths.getSettingsDirectory().resolve(dark ? "own-dark.theme" : "own-light.theme");
            if (Files.isRegularFile(own)) {
                return own.toString();
            }
        }
        if (!dark) {
            return lightResource;
        }
        return explicit ? darkResource : darkDefaultResource;
    }

    protected void setTaskRunner(@NotNull ProcessSettings taskRunner) {
        this.taskRunner = taskRunner;
    }

    /**
     * Makes the handler report every exception that no code catches, on any thread.
     */
    protected void setAssertionHandler(@NotNull AssertionHandler assertionHandler) {
        Thread.setDefaultUncaughtExceptionHandler(
                (thread, e) -> assertionHandler.handleError("Uncaught exception in thread " + thread.getName(), e));
    }

    /**
     * Tells the user, in a notification, which settings files could not be read at the start (the model collects
     * their names in the set); their settings are the defaults now.
     */
    protected void registerHistory(@NotNull SyncRegistry registry, @NotNull Set<?> unreadableFiles) {
        if (unreadableFiles.isEmpty()) {
            return;
        }
        final List<String> names = new ArrayList<>();
        for (Object name : unreadableFiles) {
            names.add(String.valueOf(name));
        }
        final SettingsReadErrorNotification notification = new SettingsReadErrorNotification(
                registry, "settings-read-error", null, "Settings could not be read", NotificationSeverity.WARNING,
                null, true, registry, unreadableFiles, names);
        showWhenWindowOpens(notification);
    }

    /**
     * Logs the licence state the program runs in and, if the licence's free-update period ended before this
     * version was built, tells the user that the licence does not cover this version.
     */
    protected void applyLicenseState(@NotNull AppInfo appInfo, @NotNull SyncState state,
                                     @NotNull CommandRegistry commands, @NotNull SyncRegistry registry) {
        final Logger logger = LoggerFactory.getLogger("nortania.system");
        logger.info("License state: " + state.getKind()
                    + (state.getExpirationDate() != null ? " until " + state.getExpirationDate() : ""));
        final SettingsLocation license = commands.getOptions().getLicense();
        final Date buildDate = getBuildDate();
        if (buildDate != null && SyncOptions.isDue(license, buildDate)) {
            logger.info("The license does not cover version " + appInfo.getVersion());
            final FreeUpdatesExpiredNotification notification = new FreeUpdatesExpiredNotification(
                    registry, "free-updates-expired", null, "License does not cover this version",
                    NotificationSeverity.WARNING, null, true, registry, commands);
            showWhenWindowOpens(notification);
        }
    }

    /**
     * Logs the licence the program runs under.
     */
    protected void initLicense(@NotNull SettingsLocation license, @NotNull ModeSettings mode) {
        final StringBuilder text = new StringBuilder("License: ").append(license.getKind());
        if (license.isLicensed()) {
            text.append(" id ").append(license.getId()).append(", ").append(license.getUserCount())
                .append(" user(s)");
            if (license.getExpirationDate() != null) {
                text.append(", until ").append(license.getExpirationDate());
            }
            text.append(license.isPortable() ? ", portable" : "").append(license.isReadOnly() ? ", read-only" : "");
        }
        SyncOptions.appendLicenseDetails(license, mode, text);
        text.append(", type ").append(ModeSettings.typeOf(mode, license));
        LoggerFactory.getLogger("nortania.system").info(text.toString());
    }

    /**
     * Reminds the user, in a notification with the link to renew it, that the support period of the licence has
     * ended or ends within a month; a silent licence gets no reminder.
     */
    protected void initCommands(@NotNull SettingsLocation license, @NotNull CommandSetup commands,
                                @NotNull SyncRegistry registry) {
        final Date supportEnd = license.getSupportEndDate();
        if (!license.isCommercial() || license.isSilent() || supportEnd == null) {
            return;
        }
        final long now = System.currentTimeMillis();
        if (supportEnd.getTime() - now > TimeUnit.DAYS.toMillis(SUPPORT_REMINDER_DAYS)) {
            return;
        }
        final boolean expired = supportEnd.getTime() <= now;
        final SupportExpiredNotification notification = new SupportExpiredNotification(
                registry, "support-expired", null, expired ? "Support period expired" : "Support period ends soon",
                NotificationSeverity.INFO, null, true, registry, expired, commands);
        showWhenWindowOpens(notification);
    }

    /**
     * Shows the notification once a window of the program (a top-level window with a title bar, not the splash
     * window) is active, so that it belongs to that window.
     */
    private static void showWhenWindowOpens(@NotNull Notification notification) {
        AppContext2.execute(() -> {
            final Display display = Display.getCurrent();
            final Listener[] filter = new Listener[1];
            filter[0] = event -> {
                if (event.widget instanceof Shell && ((Shell) event.widget).getParent() == null
                    && (((Shell) event.widget).getStyle() & SWT.NO_TRIM) == 0) {
                    display.removeFilter(SWT.Activate, filter[0]);
                    display.asyncExec(notification::show);
                }
            };
            display.addFilter(SWT.Activate, filter[0]);
        });
    }

    /**
     * Returns when this version was built: the date of the JAR (or class directory) the program runs from.
     */
    @Nullable
    private static Date getBuildDate() {
        try {
            final Path codeSource = Path.of(ApplicationStarter.class.getProtectionDomain().getCodeSource()
                                                                    .getLocation().toURI());
            return new Date(Files.getLastModifiedTime(codeSource).toMillis());
        } catch (Exception e) {
            return null;
        }
    }

    @NotNull
    private InputStream openResource(@NotNull String name) throws IOException {
        final InputStream in = getClass().getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Missing resource " + name);
        }
        return in;
    }
}
