package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.ApplicationContext;
import com.miratra.sc.application.ApplicationPaths;

/**
 * The updater program: run with the update package, the installation directory and the build, it waits until the
 * program has exited (its instance lock is free), unpacks the package over the installation, and writes how it went
 * to updater-log.txt in the settings directory ("&lt;package&gt; ok" or "&lt;package&gt; failed &lt;reason&gt;"), which
 * the program reads at its next start (UpdateChecker2.readLog).
 */
public abstract class UpdaterApplication {
    private static final long LOCK_WAIT_MILLIS = 60000;

    @NotNull
    private final ProductInfo productInfo;

    protected UpdaterApplication(@NotNull ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    /**
     * Returns the instance lock file of the program whose settings are in the context.
     */
    protected abstract Path resolvePath(ApplicationContext config);

    /**
     * Takes the program's instance lock for the updater, so that no program starts while its files are replaced.
     */
    protected abstract void storeConfig(ApplicationContext config);

    /**
     * Prepares the resources (display, images) of the updater's window.
     */
    protected abstract void initializeResources();

    @NotNull
    public abstract Image getIcon();

    /**
     * Runs the update; args are the package, the installation directory and the build.
     */
    public void run(@NotNull String[] args) throws IOException {
        if (args.length < 2) {
            throw new IllegalArgumentException("Usage: <update package> <installation directory> [build]");
        }
        Path packageFile = Paths.get(args[0]);
        Path installDir = Paths.get(args[1]);
        String[] version = productInfo.getVersion().split("\\.");
        ApplicationContext config = ApplicationPaths.create(version.length >= 2 ? version[0] + "." + version[1] : version[0],
                                                            UserDirs.getSettingsRoot());
        initializeResources();
        Path lock = resolvePath(config);
        long end = System.currentTimeMillis() + LOCK_WAIT_MILLIS;
        while (lock != null && Files.exists(lock) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        String result;
        try {
            storeConfig(config);
            unpack(packageFile, installDir);
            result = "ok";
        } catch (IOException | RuntimeException e) {
            result = "failed " + e;
        }
        Path log = config.getHomeDirectory().resolve("updater-log.txt");
        Files.createDirectories(log.getParent());
        Files.writeString(log, packageFile + " " + result + " " + LocalDateTime.now() + System.lineSeparator(),
                          StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void unpack(@NotNull Path packageFile, @NotNull Path installDir) throws IOException {
        Path root = installDir.toAbsolutePath().normalize();
        try (InputStream in = Files.newInputStream(packageFile); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                Path target = root.resolve(entry.getName()).normalize();
                if (!target.startsWith(root)) {
                    throw new IOException("The package entry " + entry.getName() + " lies outside the installation.");
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
