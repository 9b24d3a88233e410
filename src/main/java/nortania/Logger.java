/*
 * Wraps the java.util.logging logger of the same name and maps debug, info, warn and error onto
 * FINE, INFO, WARNING and SEVERE. Each method passes its record straight on with no filtering of
 * its own, so which records appear depends on the levels and handlers set on the java.util.logging
 * side.
 */
package nortania;

import java.util.logging.Level;

/**
 * A named logger of the program; hands its records on to java.util.logging.
 */
public final class Logger {

    private final java.util.logging.Logger delegate;

    Logger(String name) {
        this.delegate = java.util.logging.Logger.getLogger(name);
    }

    /**
     * Checks FINE, the level debug records are logged at, so callers can skip building costly
     * debug messages.
     */
    public boolean isDebugEnabled() {
        return delegate.isLoggable(Level.FINE);
    }

    public void debug(String message) {
        delegate.log(Level.FINE, message);
    }

    public void debug(String message, Throwable throwable) {
        delegate.log(Level.FINE, message, throwable);
    }

    public void info(String message) {
        delegate.log(Level.INFO, message);
    }

    public void info(String message, Throwable throwable) {
        delegate.log(Level.INFO, message, throwable);
    }

    public void warn(String message) {
        delegate.log(Level.WARNING, message);
    }

    public void warn(String message, Throwable throwable) {
        delegate.log(Level.WARNING, message, throwable);
    }

    public void error(String message) {
        delegate.log(Level.SEVERE, message);
    }

    public void error(String message, Throwable throwable) {
        delegate.log(Level.SEVERE, message, throwable);
    }

    /**
     * The throwable's string form becomes the message, so the record still has text when there is
     * nothing else to say.
     */
    public void error(Throwable throwable) {
        delegate.log(Level.SEVERE, String.valueOf(throwable), throwable);
    }
}
