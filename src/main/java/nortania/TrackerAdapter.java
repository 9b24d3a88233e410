/*
 * Forwards Snapshotter events to a ModificationTracker: a modification notifies its listener, and
 * onSnapshot makes it take a fresh snapshot.
 */
package nortania;

/**
 * Соединитель «слушателей».
 *
 */
class TrackerAdapter implements TrackerListener {
    final ModificationTracker tracker;

    TrackerAdapter(ModificationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onModified() {
        tracker.fireChanged();
    }

    @Override
    public void onSnapshot() {
        tracker.takeSnapshot();
    }

}
