/*
 * Events a Snapshotter delivers; TrackerAdapter answers onSnapshot by taking a fresh snapshot.
 */
package nortania;

public interface TrackerListener {
    void onModified();

    void onSnapshot();
}
