package nortania;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.nortania.MainController;

/**
 * Opens the file compare window for two files (the command line's two files, "Compare Files…", the start dialog).
 */
public final class SyncRunner {
    private SyncRunner() {
    }

    /**
     * Opens the compare window in front.
     *
     * @param onOpened run once the window is open
     */
    public static void run(@NotNull MainController controller, @Nullable Path leftPath, @NotNull PathOptions leftOptions,
                           @Nullable Path rightPath, @NotNull PathOptions rightOptions,
                           @Nullable PanelContext panelContext, @NotNull Runnable onOpened) {
        run(controller, leftPath, leftOptions, rightPath, rightOptions, onOpened, panelContext, true, PanelDefaults.NONE);
    }

    /**
     * Opens the compare window.
     *
     * @param onOpened run once the window is open
     * @param activate whether the window comes to the front (false: it opens behind the active window)
     * @param onClosed run when the window was closed
     */
    public static void run(@NotNull MainController controller, @Nullable Path leftPath, @NotNull PathOptions leftOptions,
                           @Nullable Path rightPath, @NotNull PathOptions rightOptions, @NotNull Runnable onOpened,
                           @Nullable PanelContext panelContext, boolean activate, @NotNull Runnable onClosed) {
        final Shell owner = panelContext != null ? panelContext.getShell() : null;
        final Display display = owner != null && !owner.isDisposed() ? owner.getDisplay() : Display.getDefault();
        final Shell active = display.getActiveShell();
        final CompareEngine settings = controller.getWorkspace().getCompareEngine();
        final EncodingSettings encodings = settings.getEncodingSettings();
        final FileCompareWindow window = new FileCompareWindow(display, null, new DiffPalette(display, null),
                                                               settings.getComparison().getModel(), controller.getEnvironment(), leftPath,
                                                               leftOptions.withDefaultCharset(encodings.getLeft()),
                                                               rightPath, rightOptions.withDefaultCharset(encodings.getRight()));
        window.getShell().addListener(SWT.Dispose, event -> onClosed.run());
        window.open();
        if (!activate && active != null && !active.isDisposed()) {
            active.forceActive();
        }
        onOpened.run();
    }
}
