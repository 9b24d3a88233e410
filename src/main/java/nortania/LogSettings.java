package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration of the program's log: java.util.logging, configured from a properties resource, with a
 * {@link FileHandler} writing the log file into the log folder of the settings directory.
 */
public final class LogSettings {

    private static final String FILE_PATTERN = "java.util.logging.FileHandler.pattern";

    @Nullable
    private static Path logDirectory;

    @Nullable
    private static Path logFile;

    private LogSettings() {
    }

    /**
     * Configure the logging from the properties resource and start writing the log file.
     *
     * @param logDirectory the folder of the log file; created if missing.
     * @param resource the name of the properties resource, such as "/nortania/logger.properties"; its
     *     "java.util.logging.FileHandler.pattern" names the log file inside the log folder, the other
     *     FileHandler properties (limit, count, append, level, formatter, encoding) apply as usual.
     *
     * @throws IOException if the resource can't be read or the log file can't be opened.
     */
    public static synchronized void configure(@NotNull Path logDirectory, @NotNull String resource) throws IOException {
        final LogManager manager = LogManager.getLogManager();
        try (InputStream in = LogSettings.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("Missing logging configuration " + resource);
            }
            manager.readConfiguration(in);
        }

        Files.createDirectories(logDirectory);
        final String pattern = manager.getProperty(FILE_PATTERN);
        // '%' starts a FileHandler pattern code, so one in the folder's own path must be doubled
        final String folder = logDirectory.toAbsolutePath().toString().replace("%", "%%");
        final FileHandler handler = new FileHandler(folder + logDirectory.getFileSystem().getSeparator() + pattern);
        java.util.logging.Logger.getLogger("").addHandler(handler);

        LogSettings.logDirectory = logDirectory;
        LogSettings.logFile = logDirectory.resolve(pattern.replace("%g", "0").replace("%u", "0"));
    }

    /**
     * Set the level of the program's log: records below it are dropped.
     */
    public static void setLevel(@NotNull LogLevel level) {
        java.util.logging.Logger.getLogger("").setLevel(level.toLevel());
    }

    /**
     * Return the folder of the log file, or null while the log is not configured.
     */
    @Nullable
    public static synchronized Path getLogDirectory() {
        return logDirectory;
    }

    /**
     * Return the (current) log file, or null while the log is not configured.
     */
    @Nullable
    public static synchronized Path getLogFile() {
        return logFile;
    }
}
