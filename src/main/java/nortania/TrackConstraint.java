package nortania;

/**
 * An optional limit given with a row or column of a {@link LayoutBuilder} grid; the track keeps it for the code that
 * sizes it.
 */
public interface TrackConstraint {
}
