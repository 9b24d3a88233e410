package com.miratra.sc.application;

import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The directories of the program.
 */
public class ApplicationPaths {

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
}
