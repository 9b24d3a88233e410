package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog in a shell of its own, which the user closes with a choice.
 * {@link #open()} shows the shell, modal, waits in the display's event loop
 * until it is closed and returns the result of the choice.
 */
public abstract class ChoiceResult {

    /**
     * The result of a dialog closed without a choice: by a cancel button,
     * the window's close box or Escape.
     */
    public static final int CANCEL = -1;

    /**
     * Create the dialog; its shell is created at once, its content on
     * {@link #open()}.
     *
     * @param style the style of the shell; without a modality bit the dialog
     *     is modal to its parent window.
     * @param title the title of the dialog window.
     * @param context the context of the dialog: its parent window.
     */
    protected ChoiceResult(int style,
                           @NotNull String title,
                           @NotNull PanelContext context) {
        if ((style & (SWT.PRIMARY_MODAL | SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL)) == 0)
            style |= SWT.PRIMARY_MODAL;
        Shell parent = context.getShell();
        shell = parent != null? new Shell(parent, style)
            : new Shell(Display.getDefault(), style);
        shell.setText(title);
        shell.setLayout(new FillLayout());
        shell.addListener(SWT.Close, (e) -> {
            e.doit = false;
            cancel();
        });
    }

    /**
     * Create the content of the shell, which fills it.
     *
     * @param shell the shell of the dialog.
     */
    protected abstract void populateShell(@NotNull Shell shell);

    /**
     * Show the dialog and wait until the user closes it.
     *
     * @return the result of the user's choice, or {@link #CANCEL}.
     */
    public int open() {
        populateShell(shell);
        apply();

        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        size.x = Math.max(size.x, minWidth);
        if (sizeStorage != null
            && sizeStorage.getDisplay().getData(sizeKey) instanceof Point) {
            Point saved = (Point) sizeStorage.getDisplay().getData(sizeKey);
            size = new Point(Math.max(size.x, saved.x),
                Math.max(size.y, saved.y));
        }
        shell.setSize(size);

        Shell parent = placement != null && !placement.isDisposed()?
            placement : (Shell) shell.getParent();
        Rectangle area = parent != null? parent.getBounds()
            : shell.getMonitor().getClientArea();
        shell.setLocation(area.x + (area.width - size.x) / 2,
            area.y + (area.height - size.y) / 2);

        Display display = shell.getDisplay();
        Listener keypadEnter = this::handleKeypadEnter;
        display.addFilter(SWT.Traverse, keypadEnter);
        try {
            shell.open();
            startTimeout();
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch())
                    display.sleep();
            }
        } finally {
            display.removeFilter(SWT.Traverse, keypadEnter);
        }
        return result;
    }

    /**
     * Show the dialog, wait until the user closes it and run the task if
     * the user made a choice (did not cancel).
     *
     * @param task the task to run.
     */
    public void open(@NotNull Task task) {
        if (open() != CANCEL)
            task.execute();
    }

    /**
     * Called when the content has been made, before the dialog is shown: a dialog fills its controls with the
     * current values here.
     */
    protected void apply() {
    }

    /**
     * Called when the dialog closes, before its shell is disposed: a dialog keeps what the user changed here.
     *
     * @param prevResult the result the dialog closes with.
     */
    protected void saveState(int prevResult) {
    }

    /**
     * Called when the dialog has been shown; dialogs that wait before they
     * enable a choice start their timer here.
     */
    protected void startTimeout() {
    }

    /**
     * Close the dialog without a choice, as its cancel button, close box and Escape do.
     */
    protected void cancel() {
        close(CANCEL);
    }

    /**
     * Close the dialog.
     *
     * @param result the result {@link #open()} returns.
     */
    protected void close(int result) {
        onClose(result);
    }

    /**
     * Close the dialog with the result, disposing its shell; a subclass that
     * keeps the dialog open in some state does not call this method.
     *
     * @param result the result {@link #open()} returns.
     */
    protected void onClose(int result) {
        this.result = result;
        saveState(result);
        if (sizeStorage != null && !sizeStorage.getDisplay().isDisposed())
            sizeStorage.getDisplay().setData(sizeKey, shell.getSize());
        shell.dispose();
    }

    /**
     * Open the dialog centered over the window of the context rather than
     * over its parent window.
     */
    public void setShell(@NotNull PanelContext context) {
        placement = context.getShell();
    }

    /**
     * Remember the size the dialog has when it is closed, under the key in
     * the storage of its window, and open it with that size the next time a
     * dialog with this key opens (at least as large as its content needs).
     */
    public void setStorage(@NotNull String key, @NotNull Storage storage) {
        sizeKey = "dialogSize." + key;
        sizeStorage = storage;
    }

    /**
     * Like {@link #setStorage(String, Storage)}, and open the dialog at least the given width wide.
     */
    public void setStorage(@NotNull String key, int minWidth, @NotNull Storage storage) {
        setStorage(key, storage);
        this.minWidth = minWidth;
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    public boolean isDisposed() {
        return shell.isDisposed();
    }

    /**
     * Set the title of the dialog window.
     */
    public void setTitle(@NotNull String title) {
        shell.setText(title);
    }

    /**
     * Set the button that Enter presses.
     */
    public void setDefaultButton(@NotNull Button button) {
        shell.setDefaultButton(button);
    }

    /**
     * Let keypad Enter press the default button only if the option
     * controls.keypadCrShouldTriggerDefaultButton says so; Enter always does.
     */
    private void handleKeypadEnter(@NotNull Event event) {
        if (event.detail != SWT.TRAVERSE_RETURN || event.keyCode != SWT.KEYPAD_CR
            || !(event.widget instanceof Control)
            || ((Control) event.widget).getShell() != shell)
            return;

        event.doit = false;
        ControlFactory.handleDefaultButtonKey(event);
    }

    @NotNull
    private final Shell shell;

    private int result = CANCEL;

    @Nullable
    private Shell placement;

    @Nullable
    private String sizeKey;

    private int minWidth;

    @Nullable
    private Storage sizeStorage;
}
