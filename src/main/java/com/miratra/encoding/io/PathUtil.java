package com.miratra.encoding.io;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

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
}
