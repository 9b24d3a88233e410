package com.miratra.sc.application;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import nortania.Config;
import nortania.Platform;

/**
 * The directories of the program: where it is installed, and where the settings of this version live
 * ({@code <root>/<version>}, beside the directories of older versions).
 */
public class ApplicationPaths implements ApplicationContext, Application {

    private final Path settingsRoot;
    private final Path settingsDirectory;

    private ApplicationPaths(@NotNull Path settingsRoot, @NotNull Path settingsDirectory) {
        this.settingsRoot = settingsRoot;
        this.settingsDirectory = settingsDirectory;
    }

    /**
     * Returns the paths of the settings directory {@code dirName} under {@code root}.
     */
    @NotNull
    public static ApplicationPaths create(@NotNull String dirName, @NotNull Path root) {
        return new ApplicationPaths(root, root.resolve(dirName));
    }

    /**
     * Returns the directory that holds the settings directories of all versions: %APPDATA%\NortaNia on Windows,
     * ~/Library/Preferences/NortaNia on macOS, $XDG_CONFIG_HOME/nortania (by default ~/.config/nortania) elsewhere.
     */
    @NotNull
    public static Path getDefaultSettingsRoot() {
        final Path home = Path.of(Config.HOME_DIR);
        if (Platform.isWindows()) {
            final String appData = System.getenv("APPDATA");
            return (appData != null ? Path.of(appData) : home.resolve("AppData").resolve("Roaming")).resolve("NortaNia");
        }
        if (Platform.isMac()) {
            return home.resolve("Library").resolve("Preferences").resolve("NortaNia");
        }
        final String configHome = System.getenv("XDG_CONFIG_HOME");
        return (configHome != null && !configHome.isEmpty() ? Path.of(configHome) : home.resolve(".config"))
                .resolve("nortania");
    }

    /**
     * Returns the directory the program is installed in: the one holding its JAR file (or, run from its class
     * folder, that folder), where its launcher options file lies.
     */
    @NotNull
    public static Path getBaseDirectory() {
        try {
            final Path location = Path.of(ApplicationPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return Files.isDirectory(location) ? location : location.getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the settings directory of this version.
     */
    @NotNull
    public Path getSettingsDirectory() {
        return settingsDirectory;
    }

    @NotNull
    @Override
    public Path getHomeDirectory() {
        return settingsDirectory;
    }

    /**
     * Whether there may be settings of an older version to take over: the settings root holds another entry than
     * this version's directory, or (not on Windows) the 3.x directory ~/.nortania exists.
     */
    public boolean shouldMigrate() {
        if (!Platform.isWindows() && Files.isDirectory(Path.of(Config.HOME_DIR, ".nortania"))) {
            return true;
        }
        if (!Files.isDirectory(settingsRoot)) {
            return false;
        }
        try (Stream<Path> entries = Files.list(settingsRoot)) {
            return entries.anyMatch(entry -> !entry.equals(settingsDirectory));
        } catch (IOException e) {
            return false;
        }
    }
}
