package com.miratra.process.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.miratra.encoding.io.CancelledException;
import com.miratra.encoding.io.StreamException;
import nortania.Logger;
import nortania.LoggerFactory;
import nortania.ProcessSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an external program: {@link #execute()} waits for its end and passes its output, line by line, to the
 * handlers; {@link #start()} lets it run on its own.
 */
public final class ProcessRunner {

    private static final Logger LOG = LoggerFactory.getLogger("process");
    private static final long CANCEL_CHECK_MILLIS = 100;

    @NotNull
    private final List<String> command = new ArrayList<>();
    @NotNull
    private final ProcessSettings settings;
    @Nullable
    private Path workingDirectory;
    @Nullable
    private LineHandler stdoutHandler;
    @Nullable
    private LineHandler stderrHandler;
    @Nullable
    private BooleanSupplier cancelCheck;

    /**
     * @param command the program and its arguments
     * @param settings runs the readers of the program's output and waits for the program started by {@link #start()}
     */
    public ProcessRunner(@NotNull List<?> command, @NotNull ProcessSettings settings) {
        for (Object argument : command) {
            this.command.add(String.valueOf(argument));
        }
        this.settings = settings;
    }

    /**
     * @param directory the directory the program runs in, or null for the current directory of this program
     */
    public void setWorkingDirectory(@Nullable Path directory) {
        this.workingDirectory = directory;
    }

    public void setStdoutHandler(@Nullable LineHandler handler) {
        this.stdoutHandler = handler;
    }

    public void setStderrHandler(@Nullable LineHandler handler) {
        this.stderrHandler = handler;
    }

    /**
     * @param cancelCheck asked while the program runs; when it answers true, the program is ended
     */
    public void setCancelCheck(@Nullable BooleanSupplier cancelCheck) {
        this.cancelCheck = cancelCheck;
    }

    /**
     * Runs the program, passes its output to the handlers and waits until it has ended and all output is read.
     *
     * @return the program's exit code
     * @throws CancelledException if the cancel check answered true; the program is ended then
     * @throws StreamException if the program could not be started
     */
    public int execute() throws StreamException {
        Process process = startProcess(false);
        CountDownLatch readers = new CountDownLatch(2);
        read(process.getInputStream(), stdoutHandler, readers);
        read(process.getErrorStream(), stderrHandler, readers);
        try {
            while (!process.waitFor(CANCEL_CHECK_MILLIS, TimeUnit.MILLISECONDS)) {
                if (cancelCheck != null && cancelCheck.getAsBoolean()) {
                    LOG.info("Cancelled, ending " + command.get(0));
                    process.destroy();
                    if (!process.waitFor(5, TimeUnit.SECONDS)) {
                        process.destroyForcibly();
                    }
                    throw new CancelledException();
                }
            }
            readers.await();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new CancelledException();
        }
        int exitCode = process.exitValue();
        LOG.debug(command.get(0) + " exited with " + exitCode);
        return exitCode;
    }

    /**
     * Starts the program and returns at once; its output is discarded.
     *
     * @throws StreamException if the program could not be started
     */
    public void start() throws StreamException {
        Process process = startProcess(true);
        settings.execute(() -> {
            try {
                LOG.info(command.get(0) + " exited with " + process.waitFor());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    @NotNull
    private Process startProcess(boolean discardOutput) throws StreamException {
        ProcessBuilder builder = new ProcessBuilder(command);
        if (workingDirectory != null) {
            builder.directory(workingDirectory.toFile());
        }
        if (discardOutput) {
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        }
        try {
            Process process = builder.start();
            process.getOutputStream().close();
            return process;
        } catch (IOException e) {
            throw new StreamException(e);
        }
    }

    private void read(@NotNull InputStream stream, @Nullable LineHandler handler, @NotNull CountDownLatch done) {
        settings.execute(() -> {
            try {
                if (handler != null) {
                    handler.readLines(stream, Charset.defaultCharset());
                } else {
                    // output nobody handles must still be read, or the program blocks
                    stream.transferTo(OutputStream.nullOutputStream());
                }
            } catch (IOException e) {
                LOG.warn("Failed to read the output of " + command.get(0), e);
            } finally {
                done.countDown();
            }
        });
    }

}
