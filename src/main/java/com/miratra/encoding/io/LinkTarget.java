package com.miratra.encoding.io;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * The target of a symbolic link as it is stored in an archive.
 */
public final class LinkTarget {

    private LinkTarget() {
    }

    /**
     * @return the link target of the stored text, as a (usually relative) path
     */
    @NotNull
    public static Path fromString(@NotNull String target) {
        return Paths.get(target);
    }
}
