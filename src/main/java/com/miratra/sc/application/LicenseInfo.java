package com.miratra.sc.application;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Where the program keeps its licence: the settings (home) directory of the application.
 */
public final class LicenseInfo {

    private final Path homeDirectory;

    private LicenseInfo(@NotNull Path homeDirectory) {
        this.homeDirectory = homeDirectory;
    }

    @NotNull
    public static LicenseInfo from(@NotNull ApplicationContext context) {
        return new LicenseInfo(context.getHomeDirectory());
    }

    @NotNull
    public Path getHomeDirectory() {
        return homeDirectory;
    }

    /**
     * Returns the licence file in the home directory.
     */
    @NotNull
    public Path getLicenseFile() {
        return homeDirectory.resolve("license");
    }
}
