package com.miratra.sc.application;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Where the running program keeps its files.
 */
public interface ApplicationContext extends Application {

    /**
     * Returns the directory the program's settings are stored in.
     */
    @NotNull
    Path getHomeDirectory();
}
