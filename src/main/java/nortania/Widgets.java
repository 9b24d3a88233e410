package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for single widgets.
 */
public final class Widgets {
    private Widgets() {
    }

    /**
     * Makes the button the default button (the one Enter presses) of its window, now or, if it is not shown yet,
     * when its window is shown.
     */
    public static void setDefaultButton(@NotNull Button button) {
        if (button.getShell().isVisible()) {
            button.getShell().setDefaultButton(button);
        } else {
            button.getShell().addListener(SWT.Show, event -> {
                if (!button.isDisposed()) button.getShell().setDefaultButton(button);
            });
        }
    }
}
