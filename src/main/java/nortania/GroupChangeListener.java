/*
 * Callback told which DiffPanel changed its group; panels accept these callbacks through
 * addGroupListener.
 */
package nortania;

public interface GroupChangeListener {

    void notifyGroupChanged(DiffPanel source);

}
