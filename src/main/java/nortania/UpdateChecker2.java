package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.encoding.io.CharsetWriters;

/**
 * Downloads an update package and hands it to the program's updater (com.miratra.nortania.NortaNiaUpdater), after
 * the user has seen the updater's command. A package whose installation the user put off is pending: the next start
 * offers to install it ({@link #check(UpdateOptions, Runnable, AppInfo, SyncState, UpdateSettings, PanelContext)}).
 * The updater writes a line "&lt;package file&gt; ok|failed ..." to updater-log.txt for each upgrade.
 */
public final class UpdateChecker2 {
    private static final Logger log = LoggerFactory.getLogger("sc.updateCheck");
    private static final int TIMEOUT_MILLIS = 20000;

    /** The title of the update's dialogs. */
    public static final String title = BuildInfo.getProductName() + " Update";

    @NotNull
    private final ProcessSettings executor;

    public UpdateChecker2(@NotNull ProcessSettings executor) {
        this.executor = executor;
    }

    /**
     * Returns the local file the update package of the addresses is downloaded to.
     */
    @NotNull
    public static Path resolveUrl(@NotNull UpdateUrls urls) {
        return urls.getPackageFile();
    }

    /**
     * Reads in the updater's log how the last upgrade with the package went.
     *
     * @return true if it failed, false if it succeeded, null if the log does not tell (no log, no such upgrade)
     */
    @Nullable
    public static Boolean readLog(@NotNull Path logFile, @NotNull Path packageFile) {
        if (!Files.isRegularFile(logFile)) {
            return null;
        }
        Boolean failed = null;
        try {
            String name = packageFile.toString();
            for (String line : Files.readAllLines(logFile, StandardCharsets.UTF_8)) {
                if (line.startsWith(name + " ")) {
                    failed = !line.substring(name.length() + 1).startsWith("ok");
                }
            }
        } catch (IOException e) {
            log.warn("Cannot read " + logFile + ": " + e.getMessage());
        }
        return failed;
    }

    /**
     * Checks that the installation can be upgraded to the version: its directory must be writable.
     */
    public static void check(@NotNull UpdateUrls urls, @NotNull String version) throws UpdateException {
        Path installDir = getInstallDir();
        if (!Files.isWritable(installDir)) {
            throw new UpdateException("The installation cannot be upgraded to " + version + ".", "update-not-writable",
                                      "You have no permission to write to " + installDir + ". Please upgrade with "
                                      + "the installer from the website.", null, false, false);
        }
    }

    /**
     * Returns the directory the program is installed in.
     */
    @NotNull
    static Path getInstallDir() {
        return com.miratra.sc.application.ApplicationPaths.getBaseDirectory();
    }

    /**
     * Downloads the package (unless it is there already), records it as pending, shows the updater's command and
     * starts the updater.
     *
     * @throws UpdateCancelledException if the user cancelled the download or did not let the updater run
     */
    public void install(@NotNull UpdateUrls urls, int build, @NotNull String versionInfo, @NotNull ProgressMonitor progress)
            throws UpdateException {
        check(urls, versionInfo);
        VersionInfo pending = readPending();
        Path packageFile = pending != null && pending.build == build ? pending.packageFile : fetch(urls, versionInfo, build, progress);
        List<String> command = createUpdaterCommand(packageFile, build);
        if (new ExecuteCommandPrompt(CharsetWriters.join(command)).open() == ChoiceResult.CANCEL) {
            throw new UpdateCancelledException();
        }
        log.info("Starting the updater: " + CharsetWriters.join(command));
        try {
            new ProcessBuilder(command).inheritIO().start();
            Files.deleteIfExists(getPendingFile());
        } catch (IOException e) {
            throw new UpdateException("The updater could not be started.", "updater-start", e.getMessage() != null ? e.getMessage() : e.toString(), e, false, true);
        }
    }

    /**
     * Downloads the update package of the build and records it as pending, so that the next start offers to install
     * it.
     *
     * @return the package file
     */
    @NotNull
    public static Path fetch(@NotNull UpdateUrls urls, @NotNull String version, int build, @NotNull ProgressMonitor progress)
            throws UpdateException {
        Path packageFile = resolveUrl(urls);
        download(urls, build, packageFile, progress);
        writePending(new VersionInfo(version, build, packageFile));
        return packageFile;
    }

    private static void download(@NotNull UpdateUrls urls, int build, @NotNull Path packageFile, @NotNull ProgressMonitor progress)
            throws UpdateException {
        progress.setText("Downloading " + urls.getPackageName());
        Path part = packageFile.resolveSibling(packageFile.getFileName() + ".part");
        try (InputStream in = Channels.openConnection(new URL(urls.getPackageUrl(build)), TIMEOUT_MILLIS, Proxy.NO_PROXY);
             OutputStream out = Files.newOutputStream(part)) {
            byte[] buffer = new byte[65536];
            long done = 0;
            for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                if (progress instanceof Cancellation && ((Cancellation) progress).isCancelled()) {
                    throw new UpdateCancelledException();
                }
                out.write(buffer, 0, read);
                done += read;
                progress.setProgress(done, -1);
            }
        } catch (UpdateException e) {
            deleteQuietly(part);
            throw e;
        } catch (IOException e) {
            deleteQuietly(part);
            throw new UpdateException("The update could not be downloaded.", "update-download",
                                      e.getMessage() != null ? e.getMessage() : e.toString(), e, false, true);
        }
        try {
            Files.move(part, packageFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UpdateException("The update could not be saved.", "update-save", e.toString(), e, false, true);
        }
    }

    private static void deleteQuietly(@NotNull Path file) {
        try {
            Files.deleteIfExists(file);
        } catch (IOException ignored) {
        }
    }

    @NotNull
    private static List<String> createUpdaterCommand(@NotNull Path packageFile, int build) {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("com.miratra.nortania.NortaNiaUpdater");
        command.add(packageFile.toString());
        command.add(getInstallDir().toString());
        command.add(String.valueOf(build));
        return command;
    }

    @NotNull
    private static Path getPendingFile() {
        return resolveUrl(UpdateUrls.getDefault()).resolveSibling("nortania-update-pending.properties");
    }

    private static void writePending(@NotNull VersionInfo info) {
        Properties properties = new Properties();
        properties.setProperty("version", info.version);
        properties.setProperty("build", String.valueOf(info.build));
        properties.setProperty("package", info.packageFile.toString());
        try (Writer writer = Files.newBufferedWriter(getPendingFile(), StandardCharsets.UTF_8)) {
            properties.store(writer, null);
        } catch (IOException e) {
            log.warn("Cannot record the pending update: " + e.getMessage());
        }
    }

    @Nullable
    private static VersionInfo readPending() {
        Path file = getPendingFile();
        if (!Files.isRegularFile(file)) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            properties.load(reader);
            Path packageFile = Paths.get(properties.getProperty("package", ""));
            if (!Files.isRegularFile(packageFile)) {
                return null;
            }
            return new VersionInfo(properties.getProperty("version", ""), Integer.parseInt(properties.getProperty("build", "0")), packageFile);
        } catch (IOException | RuntimeException e) {
            log.warn("Cannot read the pending update: " + e.getMessage());
            return null;
        }
    }

    /**
     * At the start: offers to install a pending update that is newer than the installation.
     *
     * @return true if the update is being installed; the start then goes on (appStarter) only if that fails
     */
    public boolean check(@NotNull UpdateOptions configuration, @NotNull Runnable appStarter, @NotNull AppInfo info,
                         @NotNull SyncState state, @NotNull UpdateSettings settings, @NotNull PanelContext shell) {
        if (!settings.isEnabled() || state.getKind() == SyncState.Kind.NOT_SET_UP) {
            return false;
        }
        VersionInfo pending = readPending();
        if (pending == null || pending.build <= info.getBuildNumber()) {
            return false;
        }
        if (new UpgradePrompt(this, pending, pending.build, shell).open() == ChoiceResult.CANCEL) {
            return false;
        }
        UpdateUrls urls = UpdateUrls.getDefault();
        // the start calls this off the UI thread; the progress dialog opens on it
        AppContext2.runLater(() -> ProgressRunner.run((monitor, progress) -> {
            try {
                install(urls, pending.build, pending.version, progress);
                return done -> {
                    AppContext2.shutdown();
                    System.exit(0);
                };
            } catch (UpdateException e) {
                return done -> {
                    if (!(e instanceof UpdateCancelledException)) {
                        MessageDialogs.showError("scNotificationUpdateCheckHandlerUpdateFailure", title, e.getMessage(), e.getDetails(), true, shell);
                    }
                    appStarter.run();
                };
            }
        }, configuration.getExecutor(), title, true, true, false, null, shell));
        return true;
    }

    /**
     * Returns the About dialog's check: asks the update server for the latest build and says what it found.
     */
    @NotNull
    public Runnable createCheck(@NotNull ProductInfo product, @NotNull PanelContext panel) {
        return () -> executor.execute(() -> {
            String message;
            String details = null;
            try {
                URL url = new URL(UpdateUrls.getServer() + "nortania/latest?version=" + product.getVersion() + "&build=" + product.getBuildNumber());
                Map<String, String> answer;
                try (InputStream stream = Channels.openConnection(url, TIMEOUT_MILLIS, Proxy.NO_PROXY)) {
                    answer = UpdateRequest.read(stream, null);
                }
                int build = Integer.parseInt(answer.getOrDefault("build", "0").trim());
                if (build > product.getBuildNumber()) {
                    message = "Version " + answer.getOrDefault("version", "") + " (build " + build + ") is available.";
                    details = answer.get("website");
                } else {
                    message = "You are using the latest version of " + BuildInfo.getProductName() + ".";
                }
            } catch (IOException | NumberFormatException e) {
                message = "The update server could not be asked.";
                details = e.getMessage();
            }
            String text = message;
            String more = details;
            AppContext2.runLater(() -> MessageDialogs.showInfo(null, title, text, more, true, panel));
        });
    }
}
