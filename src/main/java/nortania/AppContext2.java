package nortania;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.SplashWindow;

/**
 * The program's user interface as a whole: its display and UI thread, and its images.
 */
public final class AppContext2 {

    private static final AppContext2 instance = new AppContext2();

    private AppContext2() {
    }

    @NotNull
    public static AppContext2 getInstance() {
        return instance;
    }

    /**
     * Returns the context of the program's active window, so that dialogs opened in it belong to that window;
     * may be called from any thread.
     */
    @NotNull
    public PanelContext getPanelContext() {
        final Display display = Display.getDefault();
        final Shell[] holder = new Shell[1];
        display.syncExec(() -> {
            final Shell active = display.getActiveShell();
            holder[0] = active != null && active.getData(SplashWindow.SPLASH) == null ? active : null;
        });
        return new PanelContext(holder[0]);
    }

    /**
     * Makes sure the program's display exists: if there is none yet, it is created, and the calling thread becomes
     * the UI thread.
     */
    public static void init() {
        Display.getDefault();
    }

    /**
     * Returns the version of the GTK library SWT runs on, such as "3.24.41" (empty where SWT does not run on GTK).
     */
    @NotNull
    public static String getVersion() {
        // Loading SWT's Display loads its GTK library, which publishes its version in this system property.
        Display.getCurrent();
        return System.getProperty("org.eclipse.swt.internal.gtk.version", "");
    }

    /**
     * Checks that the caller runs on the UI thread; else throws SWT's invalid thread access error.
     */
    public static void checkUiThread() {
        if (Display.getCurrent() == null) {
            SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
        }
    }

    /**
     * Checks that the caller does not run on the UI thread, as long work must not; else throws SWT's invalid
     * thread access error.
     */
    public static void end() {
        if (Display.getCurrent() != null) {
            SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
        }
    }

    /**
     * Runs the runnable on the UI thread after the given number of milliseconds; must be called on the UI thread.
     */
    public static void timerExec(int milliseconds, @NotNull Runnable runnable) {
        Display.getDefault().timerExec(milliseconds, runnable);
    }

    /**
     * Runs the runnable on the UI thread, as soon as it is free; may be called from any thread.
     */
    public static void runLater(@NotNull Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }

    /**
     * Runs the runnable on the UI thread, as soon as it is free, unless the owner's window is closed by then; may be
     * called from any thread.
     */
    public static void runOn(@NotNull Runnable runnable, @NotNull DialogBase owner) {
        Display.getDefault().asyncExec(() -> {
            Shell window = owner.getWindow();
            if (window != null && !window.isDisposed()) {
                runnable.run();
            }
        });
    }

    /**
     * Runs the runnable on the UI thread, as soon as it is free, unless the control is disposed by then; may be
     * called from any thread.
     */
    public static void runOn(@NotNull Runnable runnable, @NotNull org.eclipse.swt.widgets.Control owner) {
        Display.getDefault().asyncExec(() -> {
            if (!owner.isDisposed()) {
                runnable.run();
            }
        });
    }

    /**
     * Runs the runnable on the UI thread once the model is idle: as soon as the UI thread is free if the model is
     * idle then, else when it becomes idle; may be called from any thread.
     */
    public static void runOnDisplay(@NotNull Runnable runnable, @NotNull TableModel model) {
        Display display = Display.getDefault();
        display.asyncExec(() -> {
            if (!model.isBusy()) {
                runnable.run();
                return;
            }
            model.addListener(new TableModel.Listener() {
                private boolean done;

                @Override
                public void busyChanged(boolean busy) {
                    if (busy || done) {
                        return;
                    }
                    done = true;
                    display.asyncExec(() -> model.removeListener(this));
                    runnable.run();
                }
            });
        });
    }

    /**
     * Runs the runnable on the UI thread and waits until it has run; may be called from any thread.
     */
    public static void execute(@NotNull Runnable runnable) {
        Display.getDefault().syncExec(runnable);
    }

    /**
     * Creates an object on the UI thread (e.g. one that makes widgets) and returns it; may be called from any thread.
     */
    public static <T> T create(@NotNull java.util.function.Supplier<T> factory) {
        final Object[] result = new Object[1];
        execute(() -> result[0] = factory.get());
        @SuppressWarnings("unchecked")
        final T created = (T) result[0];
        return created;
    }

    /**
     * Runs the user interface's event loop on the calling (UI) thread until the display is disposed. Once one of
     * the program's windows has been shown (a top-level, non-modal window other than the splash), the program ends
     * when the last window is closed, as File > Exit ends it (not on macOS, where a program stays without windows).
     */
    public static void finish() {
        Display display = Display.getDefault();
        boolean[] windowShown = {false};
        boolean[] lastClosed = {false};
        display.addFilter(SWT.Show, event -> {
            if (event.widget instanceof Shell && ((Shell) event.widget).getParent() == null
                && (((Shell) event.widget).getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) == 0
                && event.widget.getData(SplashWindow.SPLASH) == null) {
                windowShown[0] = true;
            }
        });
        display.addFilter(SWT.Dispose, event -> {
            if (event.widget instanceof Shell && windowShown[0] && !lastClosed[0] && !Platform.isMac()) {
                // a window that replaces the closed one opens meanwhile
                display.timerExec(1000, () -> {
                    for (Shell shell : display.getShells()) {
                        if (shell.isVisible()) {
                            return;
                        }
                    }
                    lastClosed[0] = true;
                });
            }
        });
        while (!display.isDisposed() && !lastClosed[0]) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        if (!display.isDisposed()) {
            TaskRegistry.runAll();
            display.dispose();
        }
    }

    /**
     * Ends the user interface before the program exits: closes its windows and disposes the display. Called on
     * another thread than the UI thread, it does nothing.
     */
    public static void shutdown() {
        Display display = Display.getCurrent();
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Returns the folder of the program's log file, or null while the log is not configured.
     */
    @Nullable
    public Path getLogDirectory() {
        return LogSettings.getLogDirectory();
    }

    /**
     * Returns the font of the texts in the program's dialogs: the display's system font.
     */
    @NotNull
    public Font getFont() {
        return Display.getDefault().getSystemFont();
    }

    @NotNull
    public static Images getImages() {
        return Images.getDefault();
    }
}
