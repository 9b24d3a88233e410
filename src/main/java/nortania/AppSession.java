package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The run of the program: started once the user interface is up.
 */
public final class AppSession {

    private static final AppSession current = new AppSession();

    private volatile long startTime;

    private AppSession() {
    }

    @NotNull
    public static AppSession current() {
        return current;
    }

    /**
     * Marks the session as started and logs it.
     */
    public static void start() {
        current.startTime = System.currentTimeMillis();
        LoggerFactory.getLogger("startup").info("Session started");
    }

    /**
     * Returns when the session started (milliseconds since the epoch), or 0 before it did.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Prepares the user interface of a program run without the start's steps (the updater): names the program and
     * creates its display on the calling thread.
     */
    public static void initialize() {
        Display.setAppName("nortania");
        Display.getDefault();
    }

    /**
     * Returns the program's icon: the one of its first window that has one, else the system's information icon.
     */
    @NotNull
    public static Image getApplicationIcon() {
        final Image[] images = MessageDialogs.getApplicationImages();
        return images.length > 0 ? images[0] : Display.getDefault().getSystemImage(SWT.ICON_INFORMATION);
    }
}
