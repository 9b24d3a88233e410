package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Gives every window of the program the program's icons: a shell shown without icons of its own takes those of
 * the first window that has any.
 */
public final class ShellStyles {

    private ShellStyles() {
    }

    public static void apply(@NotNull Display display) {
        display.addFilter(SWT.Show, event -> {
            if (!(event.widget instanceof Shell)) {
                return;
            }
            final Shell shell = (Shell) event.widget;
            if (shell.getImages().length == 0) {
                final Image[] images = MessageDialogs.getApplicationImages();
                if (images.length > 0) {
                    shell.setImages(images);
                }
            }
        });
    }
}
