package nortania;

/**
 * The work a dialog runs when the user confirms it (for example the callback given to
 * {@link ConfirmDialog}): subclasses put it into {@link #execute()}.
 */
public abstract class Task {

    protected Task() {
    }

    /**
     * Does the work; called on the UI thread once the user has confirmed.
     */
    protected abstract void execute();
}
