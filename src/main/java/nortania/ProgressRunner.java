package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a long job off the UI thread while a progress dialog shows its text and progress, and then runs the job's
 * {@link Callback} on the UI thread.
 */
public final class ProgressRunner {

    /**
     * How long a job may run before the progress dialog shows, if it is delayed.
     */
    private static final int DIALOG_DELAY_MILLIS = 500;

    /**
     * The work a {@link ProgressRunner} runs off the UI thread.
     */
    public interface Job {

        /**
         * @return what to do on the UI thread afterwards, or null
         */
        @Nullable
        Callback run(@NotNull ProgressMonitor monitor, @NotNull Progress progress) throws Exception;
    }

    /**
     * The state of a running job as its progress dialog shows it; the job asks it whether the user cancelled.
     */
    public static final class Progress implements Cancellation, ProgressMonitor {
        private final Display display;
        private volatile boolean cancelled;
        private volatile boolean finished;
        private Shell dialog;
        private Label label;
        private ProgressBar bar;
        private String text = "";
        private boolean indeterminate;
        private long done;
        private long total;

        private Progress(@NotNull Display display) {
            this.display = display;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * Shows a busy bar instead of a bar that fills up.
         */
        public void setIndeterminate(boolean indeterminate) {
            update(() -> this.indeterminate = indeterminate);
        }

        @Override
        public void setText(String text) {
            update(() -> this.text = text != null ? text : "");
        }

        @Override
        public void setProgress(long done, long total) {
            update(() -> {
                this.done = done;
                this.total = total;
            });
        }

        private void update(Runnable change) {
            synchronized (this) {
                change.run();
            }
            if (!display.isDisposed()) {
                display.asyncExec(this::showState);
            }
        }

        private void open(@Nullable Shell parent, @NotNull String title, boolean cancelable, boolean modal) {
            if (finished || parent != null && parent.isDisposed()) {
                // done, or its window was closed meanwhile
                return;
            }
            int style = SWT.TITLE | SWT.BORDER | (modal ? SWT.APPLICATION_MODAL : SWT.MODELESS);
            dialog = parent != null ? new Shell(parent, style) : new Shell(display, style);
            dialog.setText(title);
            GridLayout layout = new GridLayout(1, false);
            layout.marginWidth = 12;
            layout.marginHeight = 12;
            layout.verticalSpacing = 8;
            dialog.setLayout(layout);
            label = new Label(dialog, SWT.NONE);
            GridData labelData = new GridData(SWT.FILL, SWT.CENTER, true, false);
            labelData.widthHint = 360;
            label.setLayoutData(labelData);
            bar = ControlFactory.createProgressBar(dialog);
            bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            if (cancelable) {
                Button cancel = new Button(dialog, SWT.PUSH);
                cancel.setText(Messages.cancelLabel());
                cancel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
                cancel.addListener(SWT.Selection, event -> {
                    cancelled = true;
                    cancel.setEnabled(false);
                });
            }
            // closing the window cancels the job; the dialog goes when the job has finished
            dialog.addListener(SWT.Close, event -> {
                event.doit = false;
                if (cancelable) {
                    cancelled = true;
                }
            });
            showState();
            dialog.pack();
            if (parent != null) {
                org.eclipse.swt.graphics.Rectangle bounds = parent.getBounds();
                org.eclipse.swt.graphics.Point size = dialog.getSize();
                dialog.setLocation(bounds.x + (bounds.width - size.x) / 2, bounds.y + (bounds.height - size.y) / 2);
            }
            dialog.open();
        }

        private void showState() {
            if (dialog == null || dialog.isDisposed()) {
                return;
            }
            String shownText;
            boolean busyBar;
            long shownDone;
            long shownTotal;
            synchronized (this) {
                shownText = text;
                busyBar = indeterminate;
                shownDone = done;
                shownTotal = total;
            }
            label.setText(shownText);
            if (busyBar || shownTotal <= 0) {
                bar.setSelection(0);
            } else {
                ControlFactory.updateProgress(shownDone, shownTotal, bar);
            }
        }

        private void close() {
            finished = true;
            if (dialog != null && !dialog.isDisposed()) {
                dialog.dispose();
            }
        }
    }

    private ProgressRunner() {
    }

    /**
     * Whether a modal dialog shows that was opened after the shells given, i.e. by the running job.
     */
    private static boolean askingUser(@NotNull Display display, @NotNull java.util.List<Shell> shellsBefore) {
        for (Shell shell : display.getShells()) {
            if (!shellsBefore.contains(shell) && shell.isVisible()
                && (shell.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the job on the executor with its progress dialog shown at once and no control disabled; must be called
     * on the UI thread.
     */
    public static void runOperation(@NotNull Job job, @NotNull ProcessSettings executor, @NotNull String title,
                                    boolean cancelable, boolean modal, @NotNull PanelContext context) {
        run(job, executor, title, cancelable, modal, false, null, context);
    }

    /**
     * Starts the job on the executor and returns at once; must be called on the UI thread.
     *
     * @param title the title of the progress dialog
     * @param cancelable whether the dialog has a Cancel button
     * @param modal whether the dialog blocks the other windows while the job runs
     * @param delayed whether the dialog shows only when the job takes longer than a moment
     * @param busyControl the control that is disabled while the job runs, or null
     * @param context the window the dialog belongs to
     */
    public static void run(@NotNull Job job, @NotNull ProcessSettings executor, @NotNull String title,
                           boolean cancelable, boolean modal, boolean delayed, @Nullable Control busyControl,
                           @NotNull PanelContext context) {
        Shell parent = context.getShell();
        Display display = parent != null ? parent.getDisplay() : Display.getDefault();
        Progress progress = new Progress(display);
        if (busyControl != null) {
            busyControl.setEnabled(false);
        }
        executor.execute(() -> {
            Callback callback = null;
            Throwable failure = null;
            try {
                callback = job.run(progress, progress);
            } catch (Throwable e) {
                failure = e;
            }
            Callback result = callback;
            Throwable error = failure;
            if (display.isDisposed()) {
                return;
            }
            display.asyncExec(() -> {
                progress.close();
                if (busyControl != null && !busyControl.isDisposed()) {
                    busyControl.setEnabled(true);
                    // disabled, it lost the focus (e.g. its window's, back from the dialog that started the job)
                    if (display.getActiveShell() == busyControl.getShell() && display.getFocusControl() == null)
                        busyControl.setFocus();
                }
                if (error != null) {
                    ExceptionHandlers.getInstance().log(title, error);
                } else if (result != null) {
                    result.run(context);
                }
            });
        });
        if (delayed) {
            java.util.List<Shell> shellsBefore = java.util.Arrays.asList(display.getShells());
            display.timerExec(DIALOG_DELAY_MILLIS, new Runnable() {
                @Override
                public void run() {
                    if (!progress.finished && askingUser(display, shellsBefore)) {
                        // the job waits for a dialog it opened (an error, a question): a modal progress dialog
                        // over it would block it; show the progress once it is closed
                        display.timerExec(DIALOG_DELAY_MILLIS, this);
                        return;
                    }
                    progress.open(parent, title, cancelable, modal);
                }
            });
        } else {
            progress.open(parent, title, cancelable, modal);
        }
    }
}
