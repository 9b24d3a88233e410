package com.miratra.common.io;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.encoding.io.StreamException;
import nortania.Logger;
import nortania.LoggerFactory;
import nortania.ProcessSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts an external program and lets it run on its own: its output is discarded, its exit is logged.
 */
public final class ProcessLauncher {

    private static final Logger LOG = LoggerFactory.getLogger("process");

    @NotNull
    private final List<String> command;
    @NotNull
    private final ProcessSettings settings;
    @Nullable
    private Path workingDirectory;

    /**
     * @param command the program and its arguments
     * @param settings where the started process is waited for
     */
    public ProcessLauncher(@NotNull List<?> command, @NotNull ProcessSettings settings) {
        this.command = new ArrayList<>();
        for (Object argument : command)
            this.command.add(String.valueOf(argument));
        this.settings = settings;
    }

    /**
     * @param directory the directory the program runs in, or null for the current directory of this program
     */
    public void setWorkingDirectory(@Nullable Path directory) {
        this.workingDirectory = directory;
    }

    /**
     * Starts the program and returns at once.
     *
     * @throws StreamException if the program could not be started
     */
    public void start() throws StreamException {
        ProcessBuilder builder = new ProcessBuilder(command);
        if (workingDirectory != null)
            builder.directory(workingDirectory.toFile());
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        builder.redirectInput(ProcessBuilder.Redirect.PIPE);

        final Process process;
        try {
            process = builder.start();
            process.getOutputStream().close();
        } catch (IOException e) {
            throw new StreamException(e);
        }

        settings.execute(() -> {
            try {
                LOG.info(command.get(0) + " exited with " + process.waitFor());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }
}
