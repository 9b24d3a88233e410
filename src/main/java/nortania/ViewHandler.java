package nortania;

import org.eclipse.swt.widgets.Event;

/**
 * The owner of a compare pane gets the key presses the pane's text widget does not use itself (navigation and take
 * keys of the compare window).
 */
interface ViewHandler {
    /**
     * @param event the SWT.KeyDown event
     * @return true if the key was used; the text widget then ignores it
     */
    boolean handleKey(Event event);
}
