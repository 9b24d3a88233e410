package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * What a take needs of the directory compare it runs in: the file locks it shares with the compare thread, and the
 * model it tells of the files it changed (so they are analysed again).
 */
public final class SyncSpec {

    private final FileLockTracker tracker;
    private final FileStateModel model;

    public SyncSpec(@NotNull FileLockTracker tracker, @NotNull FileStateModel model) {
        this.tracker = tracker;
        this.model = model;
    }

    @NotNull
    public FileLockTracker getTracker() {
        return tracker;
    }

    @NotNull
    public FileStateModel getModel() {
        return model;
    }
}
