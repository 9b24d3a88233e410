package com.miratra.common.io;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file system paths are typed in and completed against.
 */
public final class IoContext {

    private static final IoContext DEFAULT = new IoContext(FileSystems.getDefault());

    @NotNull
    private final FileSystem fileSystem;

    private IoContext(@NotNull FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    /**
     * @return the context of the local file system
     */
    @NotNull
    public static IoContext getDefault() {
        return DEFAULT;
    }

    /**
     * @return the path of the text, or null if it is no valid path
     */
    @Nullable
    public Path parse(@NotNull String text) {
        try {
            return fileSystem.getPath(text);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    /**
     * @return the entries of the directory whose names start with the prefix (ignoring case), or none if it cannot
     * be read
     */
    @NotNull
    public List<Path> list(@NotNull Path directory, @NotNull String prefix, boolean directoriesOnly) {
        List<Path> result = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory)) {
            for (Path child : stream) {
                Path name = child.getFileName();
                if (name != null && name.toString().regionMatches(true, 0, prefix, 0, prefix.length())
                        && (!directoriesOnly || Files.isDirectory(child)))
                    result.add(child);
            }
        } catch (IOException | SecurityException e) {
            return result;
        }
        result.sort(null);
        return result;
    }
}
