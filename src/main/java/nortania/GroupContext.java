package nortania;

/**
 * The state of the compare groups that the compare panels share ({@link DiffGroupManager#getContext()}).
 */
public interface GroupContext {
}
