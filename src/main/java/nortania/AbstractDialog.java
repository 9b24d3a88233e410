package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * A dialog to be shown from any thread: {@link #open()} creates it and shows it on the UI thread, and waits until
 * the user has closed it.
 */
public abstract class AbstractDialog {

    protected AbstractDialog() {
    }

    /**
     * Create the dialog; called on the UI thread.
     */
    @NotNull
    protected abstract ChoiceResult createDialog();

    /**
     * Show the dialog and wait until the user closes it.
     *
     * @return the result of the user's choice, or {@link ChoiceResult#CANCEL}.
     */
    public int open() {
        if (Display.getCurrent() != null) {
            return createDialog().open();
        }
        final int[] result = {ChoiceResult.CANCEL};
        Display.getDefault().syncExec(() -> result[0] = createDialog().open());
        return result[0];
    }
}
