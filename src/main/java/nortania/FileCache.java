package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The program's history of used files and directories, as the registry the start makes takes it
 * ({@code SyncRegistryFactory.create}).
 */
public interface FileCache {

    /**
     * Adds the two compared paths to the history as the newest entry.
     */
    void remember(@NotNull java.nio.file.Path leftPath, @NotNull java.nio.file.Path rightPath);
}
