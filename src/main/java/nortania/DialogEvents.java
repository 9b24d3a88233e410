package nortania;

/**
 * Is told of the stages of a dialog's life: it was opened, finished, cancelled and closed.
 */
public interface DialogEvents {

    void onStart();

    void onClosed();

    /**
     * Cancel and finish are reported separately from the close itself.
     */
    void onCancel();

    void onFinish();
}
