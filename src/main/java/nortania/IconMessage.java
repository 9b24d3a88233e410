/*
 * Builds the icon control of a message: a label with the small icon, the 64-pixel application
 * image, the large icon alone, or the large icon with the 32-pixel application image painted over
 * it. The setting ui.messageDialogs.largeIcon decides between small and large; it defaults to true
 * only on Mac.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message with an icon. If large icons are configured, the application
 * image is shown instead, or the large icon with the small application image
 * drawn onto it.
 */
public final class IconMessage extends Message {

    IconMessage(String text, @NotNull Image icon, @Nullable Image largeIcon) {
        super(text);

        this.icon = icon;
        this.largeIcon = largeIcon;
    }

    public Control createControl(Composite body) {
        if (!Config.getBoolean("ui.messageDialogs.largeIcon", Platform.isMac()) ) {
            Label l = new Label(body, SWT.NONE);
            l.setImage(icon);
            return l;
        }

        // Without a large icon, the application image 64 pixels wide is shown; if there is none, a
        // warning is logged and the small icon is used.
        if (largeIcon == null) {
            Image fallback = findImage(64);
            if (fallback != null) {
                Label l = new Label(body, SWT.NONE);
                l.setImage(fallback);
                return l;
            }

            ConfirmDialog.logger.warn("No application image found for size 64!");

            Label l = new Label(body, SWT.NONE);
            l.setImage(icon);
            return l;
        }

        Image plain32 = findImage(32);
        if (plain32 == null) {
            Label l = new Label(body, SWT.NONE);
            l.setImage(largeIcon);
            return l;
        }

        // The composite is sized to the large icon's bounds, and every paint draws both images,
        // the small one from 32,32, e.g. over the lower-right quarter of a 64-pixel icon.
        Rectangle bounds = largeIcon.getBounds();
        Composite c = new FixedSizeComposite(this, body, SWT.NONE, bounds);
        c.addListener(SWT.Paint, (e) -> {
            e.gc.drawImage(largeIcon, 0, 0);
            e.gc.drawImage(plain32, 32, 32);
        });
        return c;
    }

    @Nullable
    private Image findImage(int width) {
        for (Image img : MessageDialogs.getApplicationImages()) {
            if (img.getBounds().width == width)
                return img;
        }
        return null;
    }

    private final Image icon;

    private final Image largeIcon;
}
