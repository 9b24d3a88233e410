package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * Common behaviour of the path text fields.
 */
public final class TextFields {

    private TextFields() {
    }

    /**
     * Makes the field select its whole text when it is entered with the keyboard (Tab or a mnemonic), so that
     * typing replaces the path.
     */
    public static void setup(@NotNull Text text) {
        text.addListener(SWT.FocusIn, event -> {
            if (text.getDisplay().getCursorControl() != text) {
                text.selectAll();
            }
        });
    }
}
