package nortania;

/**
 * Called when the File Manager's settings changed and its windows must update.
 */
public interface RefreshHandler {

    /**
     * Takes no arguments: what changed is not passed in.
     */
    void refresh();
}
