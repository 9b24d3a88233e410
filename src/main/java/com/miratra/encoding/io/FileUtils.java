package com.miratra.encoding.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return the path of the given relative name below the directory.
     */
    public static @NotNull Path withSuffix(@NotNull Path directory, @NotNull String name) {
        return directory.resolve(name);
    }

    public static void deleteIfExists(@NotNull Path path) throws IOException {
        Files.deleteIfExists(path);
    }

    /**
     * @return the time of the last modification in milliseconds, or 0 if the file cannot be read.
     */
    public static long lastModified(@NotNull Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * @return the size of the file in bytes, or 0 if the file cannot be read.
     */
    public static long size(@NotNull Path path) {
        try {
            return Files.size(path);
        } catch (IOException e) {
            return 0;
        }
    }
}
