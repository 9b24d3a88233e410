package nortania;

import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

/**
 * The levels of the program's log, from the most detailed to the most severe.
 */
public enum LogLevel {
    DEBUG(Level.FINE),
    INFO(Level.INFO),
    WARN(Level.WARNING),
    ERROR(Level.SEVERE);

    private final Level level;

    LogLevel(@NotNull Level level) {
        this.level = level;
    }

    /**
     * Return the java.util.logging level the records of this level are logged with.
     */
    @NotNull
    public Level toLevel() {
        return level;
    }
}
