/*
 * Builds a borderless, always-on-top progress window centred on the primary monitor and serves as
 * the start's ProgressMonitor. Text and progress updates from any thread are posted to the UI
 * thread and dropped once the display or shell is disposed. A display-wide Show filter waits for
 * another shell to appear, then removes itself and schedules the dispose.
 */
package com.miratra.sc.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

import nortania.AppSession;
import nortania.BuildInfo;
import nortania.ProgressMonitor;

/**
 * The window that shows the start's progress. It closes itself as soon as the program opens another window, but
 * not before it has been shown for the minimum time.
 */
public final class SplashWindow implements ProgressMonitor {
    /** The data key that marks the splash window's shell: no dialog takes it as its parent. */
    public static final String SPLASH = "nortania.splash";


    private final Display display;
    private final Shell shell;
    private final Label text;
    private final ProgressBar progressBar;
    private final long closeNotBefore;
    private final Listener showFilter;

    private SplashWindow(@NotNull Display display, int minimumSeconds) {
        this.display = display;
        // The multiplication is done in long, so with 3 seconds the deadline is now plus 3000 ms.
        this.closeNotBefore = System.currentTimeMillis() + minimumSeconds * 1000L;
        shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP);
        shell.setLayout(new GridLayout());
        final Label title = new Label(shell, SWT.NONE);
        title.setText(BuildInfo.getProductName());
        text = new Label(shell, SWT.NONE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        progressBar = new ProgressBar(shell, SWT.HORIZONTAL);
        progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The width is fixed at 400 pixels, and the height is whatever the layout needs at that
        // width.
        shell.setSize(400, shell.computeSize(400, SWT.DEFAULT).y);
        final Rectangle bounds = display.getPrimaryMonitor().getClientArea();
        final Rectangle size = shell.getBounds();
        // This centres the window; for a 1920-wide client area at x 0 and a 400-wide shell, x is
        // 760.
        shell.setLocation(bounds.x + (bounds.width - size.width) / 2, bounds.y + (bounds.height - size.height) / 2);
        showFilter = event -> {
            // The splash's own Show event, fired by open() below, is skipped here so that it does
            // not close itself.
            if (event.widget instanceof Shell && event.widget != shell) {
                closeSoon();
            }
        };
        display.addFilter(SWT.Show, showFilter);
        shell.setData(SPLASH, Boolean.TRUE);
        shell.open();
    }

    /**
     * Opens the splash window on the display's (the calling) thread; the returned monitor may be used from any
     * thread.
     */
    @NotNull
    public static ProgressMonitor open(@NotNull AppSession session, @NotNull Display display, int minimumSeconds) {
        return new SplashWindow(display, minimumSeconds);
    }

    @Override
    public void setText(String text) {
        inUi(() -> {
            this.text.setText(text != null ? text : "");
            this.text.getParent().layout();
        });
    }

    @Override
    public void setProgress(long done, long total) {
        inUi(() -> {
            // A maximum of at least 1 keeps the bar valid when total is 0, and the selection is
            // clamped, so done 7 of total 5 shows 5.
            progressBar.setMaximum((int) Math.max(1, total));
            progressBar.setSelection((int) Math.min(done, total));
        });
    }

    private void closeSoon() {
        // Removing the filter first means later shells cannot schedule a second close.
        display.removeFilter(SWT.Show, showFilter);
        final long wait = closeNotBefore - System.currentTimeMillis();
        // If the minimum time has already passed, the negative wait becomes 0 and the dispose runs
        // on the next timer tick.
        display.timerExec((int) Math.max(0, wait), () -> {
            if (!shell.isDisposed()) {
                shell.dispose();
            }
        });
    }

    private void inUi(@NotNull Runnable runnable) {
        // Posting to a disposed display would fail, so the update is dropped instead.
        if (display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            // The shell may have been closed between posting and running.
            if (!shell.isDisposed()) {
                runnable.run();
            }
        });
    }
}
