package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Следит за модификациями.
 *
 * Хранит «снимок» состояния и проверяет его через источник.
 *
 */
public final class ModificationTracker {
    private final Snapshotter source;
    private ChangeListener listener;
    private Object snapshot;

    /**
     * Registers with the source at construction, so source events reach this tracker from the
     * start.
     */
    public ModificationTracker(@NotNull Snapshotter source) {
        this.source = source;
        source.addListener(new TrackerAdapter(this));
    }

    /** Настраивает получателя, который оповещается при смене состояния. */
    public void setListener(@NotNull ChangeListener listener) {
        // Only one listener may be set; a second call fails this assertion.
        Assertions.assertTrue(this.listener == null);
        this.listener = listener;
    }

    public synchronized boolean isModified() {
        // Reports unmodified until the first snapshot is taken.
        return this.snapshot != null && !this.source.isCurrent(this.snapshot);
    }

    /** Сохраняет текущее состояние в качестве актуального. */
    public void takeSnapshot() {
        // Must run on the UI thread; the listener is told after the new snapshot is stored.
        AppContext2.checkUiThread();
        this.snapshot = this.source.takeSnapshot();
        this.fireChanged();
    }

    final void fireChanged() {
        AppContext2.checkUiThread();
        if (listener != null) {
            listener.notifyChanged();
        }
    }

}
