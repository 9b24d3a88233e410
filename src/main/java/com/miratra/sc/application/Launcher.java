package com.miratra.sc.application;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import nortania.BrowserLauncher;
import nortania.FileManager;
import nortania.Logger;
import nortania.LoggerFactory;

/**
 * Starts the program again after an update and opens addresses for it. The installation's start script is found by
 * {@link #resolveScript(Path)}; when the program was started by a wrapper that restarts it on an exit code, the
 * restart is that exit code instead.
 */
public abstract class Launcher implements ApplicationHost, Toolkit {
    private static final Logger log = LoggerFactory.getLogger("sc.launcher");

    @NotNull
    private final Application application;
    @NotNull
    private final FileManager fileManager;
    private final int restartExitCode;

    /**
     * @param restartExitCode the exit code on which the wrapper that started the program starts it again, or -1 if
     *     there is no such wrapper.
     */
    protected Launcher(@NotNull Application application, @NotNull FileManager fileManager, int restartExitCode) {
        this.application = application;
        this.fileManager = fileManager;
        this.restartExitCode = restartExitCode;
    }

    /**
     * Returns the start script of the installation in the directory.
     */
    @NotNull
    protected abstract Path resolveScript(@NotNull Path installDir);

    @NotNull
    public Application getApplication() {
        return application;
    }

    /**
     * Returns the installation's directory.
     */
    @NotNull
    protected Path getInstallDir() {
        return ApplicationPaths.getBaseDirectory();
    }

    @Override
    public void setStatus(@NotNull String status) {
        log.info(status);
    }

    @Override
    public boolean canRestart() {
        // True with a restarting wrapper even when no start script is installed.
        return restartExitCode >= 0 || Files.isExecutable(resolveScript(getInstallDir()));
    }

    @Override
    public void restart() {
        // Without a wrapper the new instance is started before this one exits; a script that is
        // missing or fails to start still lets the program exit.
        if (restartExitCode < 0) {
            Path script = resolveScript(getInstallDir());
            if (Files.isExecutable(script)) {
                try {
                    // The script runs in the installation directory and shares this process's
                    // console.
                    new ProcessBuilder(script.toString()).directory(getInstallDir().toFile()).inheritIO().start();
                } catch (IOException e) {
                    log.warn("Cannot start " + script + ": " + e.getMessage());
                }
            }
        }
        fileManager.exit();
        // The exit code reaches the wrapper only once the display is gone; if exit() left it open,
        // the program keeps running.
        if (restartExitCode >= 0 && fileManager.getDisplay().isDisposed()) {
            System.exit(restartExitCode);
        }
    }

    @Override
    public boolean openUrl(@NotNull String url) {
        return BrowserLauncher.openUrl(url);
    }
}
