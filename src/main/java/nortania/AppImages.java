package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The program's images for its own dialogs.
 */
public final class AppImages {

    private AppImages() {
    }

    /**
     * Returns the About dialog's image: the largest of the application's window images, else the system's
     * information image. Not to be disposed.
     */
    @NotNull
    public static Image getAboutImage() {
        Image largest = null;
        for (Image image : MessageDialogs.getApplicationImages()) {
            if (largest == null || image.getBounds().width > largest.getBounds().width) {
                largest = image;
            }
        }
        return largest != null ? largest : Display.getDefault().getSystemImage(SWT.ICON_INFORMATION);
    }
}
