package com.miratra.encoding.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for paths.
 */
public final class PathUtil {

    private PathUtil() {
    }

    /**
     * @return the path as it is shown to the user, with the platform's separators.
     */
    @NotNull
    public static String toDisplayString(@NotNull Path path) {
        return path.toString();
    }

    /**
     * @return the path of the text, or null if the text is no valid path
     */
    @Nullable
    public static Path parse(@NotNull String text) {
        try {
            return Paths.get(text);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    /**
     * @return the path as a string that {@link #parse} turns into the same path, such as to pass it to another process
     */
    @NotNull
    public static String getPathString(@NotNull Path path) {
        return path.toString();
    }

    /**
     * @return the name of the file or directory the path denotes, or "" for a root
     */
    @NotNull
    public static String getName(@NotNull Path path) {
        Path name = path.getFileName();
        return name != null ? name.toString() : "";
    }

    /**
     * @return the path of the (relative) text, resolved against the base directory
     */
    @NotNull
    public static Path resolve(@NotNull Path base, @NotNull String text) {
        return base.resolve(text);
    }

    /**
     * Creates the directory and its missing parents.
     *
     * @return false if it could not be created
     */
    public static boolean createDirectories(@NotNull Path directory) {
        try {
            Files.createDirectories(directory);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
