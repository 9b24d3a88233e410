/*
 * Source that ModificationTracker queries: takeSnapshot records the state, and isCurrent tests an
 * earlier snapshot against it.
 */
package nortania;

public interface Snapshotter {
    void addListener(TrackerListener listener);

    boolean isCurrent(Object o);

    Object takeSnapshot();
}
