package nortania;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A place deleted files go to, from where the user can restore them.
 */
public interface Trash {

    /**
     * Moves the file or directory (with its contents) into the trash.
     */
    void moveToTrash(@NotNull Path path) throws IOException;
}
