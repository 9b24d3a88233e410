package nortania;

import org.eclipse.swt.widgets.Display;

/**
 * Helpers for the UI toolkit's event loop.
 */
public final class UiToolkit {

    private UiToolkit() {
    }

    /**
     * Handles the events that are waiting on the calling UI thread, so that what they change is done before the
     * caller goes on; does nothing on another thread.
     */
    public static void flush() {
        Display display = Display.getCurrent();
        if (display == null) {
            return;
        }
        while (display.readAndDispatch()) {
            // handle the next event
        }
    }
}
