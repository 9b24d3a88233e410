package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.ApplicationPaths;

/**
 * The name of the program's directory under the user's settings directories, for programs (the updater) that start
 * without the main program's start-up.
 */
public final class UserDirs {
    @NotNull
    private static volatile String appDirName = "nortania";

    private UserDirs() {
    }

    public static void setAppDirName(@NotNull String name) {
        appDirName = name;
    }

    /**
     * Returns the directory that holds the settings directories of all versions, named by the app dir name.
     */
    @NotNull
    public static Path getSettingsRoot() {
        Path root = ApplicationPaths.getDefaultSettingsRoot();
        return root.getFileName().toString().equalsIgnoreCase(appDirName) ? root : root.resolveSibling(appDirName);
    }
}
