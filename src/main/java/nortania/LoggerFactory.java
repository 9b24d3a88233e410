/*
 * Creates a new Logger per call; loggers with the same name share one java.util.logging logger.
 */
package nortania;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}
