package nortania;

/**
 * Something that tells its listeners when it becomes busy or idle.
 */
public interface TableModel {

    interface Listener {
        void busyChanged(boolean busy);
    }

    boolean isBusy();

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
