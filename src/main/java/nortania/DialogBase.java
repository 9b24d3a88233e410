package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A top-level window of the program (the File Manager, the viewer), known by an id. Subclasses build its contents in
 * {@link #createContents}; {@link #init()} creates the window, {@link #show()} opens it.
 */
public abstract class DialogBase {

    @Nullable
    private final Shell parent;
    @NotNull
    private final String id;
    private Shell window;
    private PanelContext panelContext;
    private String title = "";

    /**
     * @param parent the window this one belongs to, or null for a window of its own
     * @param id the id of the window, which names its help topic
     */
    protected DialogBase(@Nullable Shell parent, @NotNull String id) {
        this.parent = parent;
        this.id = id;
    }

    /**
     * Creates the body of the window.
     */
    @NotNull
    protected abstract Control createContents(@NotNull Composite parent);

    /**
     * Creates the buttons below the body, or returns null for none.
     */
    @Nullable
    protected Control createButtonBar(@NotNull Shell shell) {
        return null;
    }

    /**
     * Called when the window and its contents have been created.
     */
    protected void shellCreated(Shell shell) {
    }

    /**
     * Called after {@link #shellCreated}: installs the window's actions, such as its menu bar.
     */
    protected void applyActions(@NotNull Shell shell) {
    }

    /**
     * Called when the window has been opened.
     */
    protected void shellOpened(@NotNull Shell shell) {
    }

    /**
     * Puts the focus into the window when it opens.
     */
    protected void setInitialFocus() {
        window.setFocus();
    }

    /**
     * Called when the window is disposed.
     */
    protected void onDispose() {
    }

    /**
     * Creates the window and its contents; subclasses call it once their fields are set.
     */
    protected void init() {
        Display display = parent != null ? parent.getDisplay() : Display.getDefault();
        window = parent != null ? new Shell(parent, SWT.SHELL_TRIM) : new Shell(display, SWT.SHELL_TRIM);
        window.setData(id);
        window.setText(title);
        panelContext = new PanelContext(window);
        Control body = createContents(window);
        Control buttons = createButtonBar(window);
        if (buttons != null) {
            MessageDialogBase.layoutBody(body, buttons, window);
        } else {
            window.setLayout(new FillLayout());
        }
        window.addListener(SWT.Dispose, event -> onDispose());
        shellCreated(window);
        applyActions(window);
        window.pack();
    }

    /**
     * Opens the window, or brings it to the front if it is open.
     */
    public void show() {
        if (window.isVisible()) {
            window.setActive();
            return;
        }
        window.open();
        shellOpened(window);
        setInitialFocus();
    }

    public void setTitle(@NotNull String title) {
        this.title = title;
        if (window != null && !window.isDisposed()) {
            window.setText(title);
        }
    }

    /**
     * @return the context of the dialogs this window opens
     */
    @NotNull
    public PanelContext getShell() {
        return getPanelContext();
    }

    @NotNull
    public PanelContext getPanelContext() {
        return panelContext != null ? panelContext : new PanelContext(parent);
    }

    /**
     * @return the window, or null before {@link #init()}
     */
    public Shell getWindow() {
        return window;
    }

    /**
     * @return the action that opens the help topic of this window
     */
    @NotNull
    public Action getHelpTopicAction() {
        return new Action("Help") {
            @Override
            protected void execute() {
                HelpRegistry.ONLINE.showHelp(id);
            }
        };
    }
}
