package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Is told of the files of a directory compare: a file was found or changed, or all queued work is done.
 */
public interface FileStateListener {

    void onFileAdded(@NotNull FileState state, boolean changed, boolean isDirectory);

    void onIdle();
}
