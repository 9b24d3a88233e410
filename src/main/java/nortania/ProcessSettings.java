package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Runs work for the program, such as launching external processes, off the caller's thread.
 */
public interface ProcessSettings {

    /**
     * Runs the given work asynchronously; returns at once.
     */
    void execute(@NotNull Runnable task);
}
