package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Where the dialogs of a window keep their sizes and last values; it belongs to the window's display.
 */
public interface Storage {

    @NotNull
    Display getDisplay();
}
