/*
 * Builds the start dialog: the compare panel sits above the stored-profile list, with Manage
 * Profiles, Compare and Cancel buttons below. Compare goes through finish(), which runs the
 * selected profiles if the task list has a valid selection and otherwise compares the entered
 * paths. A ValidationException focuses the offending control and shows a warning, leaving the
 * dialog open. Listeners added before open() are told onStart after opening and onFinish after a
 * successful start. They get onCancel on Cancel, or on a window close before close() ran, and
 * onClosed once the shell is disposed.
 */
package nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.nortania.MainController;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The welcome dialog ("Classic Welcome-window"): compare two files or two directories ({@link ComparePanel}) or
 * run stored profiles ({@link TaskListPanel}). "Compare" starts what is chosen; a check that fails is shown to the
 * user and the dialog stays open.
 */
public final class UpdateDialog implements StartDialog {

    private final MainController controller;
    private final Shell shell;
    private final PanelContext context;
    private final ComparePanel comparePanel;
    private final TaskListPanel taskListPanel;
    private final List<DialogEvents> listeners = new ArrayList<>();
    /**
     * Set by close(), so a Close event arriving after the dialog has finished is not reported to
     * listeners as a cancel.
     */
    private boolean finished;

    public UpdateDialog(@Nullable Path leftPath, @Nullable Path rightPath, @Nullable Path basePath,
                        @NotNull MainController controller) {
        this.controller = controller;
        shell = new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setText(BuildInfo.getProductName());
        context = new PanelContext(shell);
        comparePanel = new ComparePanel(context);
        taskListPanel = new TaskListPanel(controller.getWorkspace().getIgnoreRules(), context);

        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 12;
        layout.marginHeight = 12;
        layout.verticalSpacing = 12;
        shell.setLayout(layout);

        final OptionGroup options = new OptionGroup();
        final SearchInput input = SearchInput.create();
        final Control compareControl = comparePanel.createControl(options, new ColumnWidth(0), input, shell);
        compareControl.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // The button and the task list share this action, so both start the run through finish().
        final Action compareAction = new Action("Compare") {
            @Override
            protected void execute() {
                finish();
            }
        };
        final Control tasksControl = taskListPanel.createControl(options, compareAction, shell);
        tasksControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        taskListPanel.addSelectionHandler(input);
        // Any edit in either panel re-evaluates the compare panel, whose state depends on both.
        comparePanel.addChangeListener(field -> comparePanel.refresh());
        taskListPanel.addChangeListener(field -> comparePanel.refresh());

        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayout(new RowLayout(SWT.HORIZONTAL));
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        final ProfileOpenAction manageAction = new ProfileOpenAction(controller.getWorkspace().getIgnoreRules(),
                controller, taskListPanel, context);
        final Button manageButton = new Button(buttons, SWT.PUSH);
        manageButton.setText(Messages.withEllipsis("&Manage Profiles"));
        // The manager runs before the check, and the dialog may have been disposed meanwhile; only
        // a live shell reloads the list, so removed profiles drop out.
        manageButton.addListener(SWT.Selection, event -> {
            manageAction.perform();
            // the manager may have removed profiles: show the kept ones
            if (!shell.isDisposed()) {
                taskListPanel.loadTasks();
                comparePanel.refresh();
            }
        });
        final Button compareButton = ButtonFactory.createButton(compareAction, buttons);
        final Button cancelButton = new Button(buttons, SWT.PUSH);
        cancelButton.setText("Cancel");
        cancelButton.addListener(SWT.Selection, event -> cancel());
        input.add(manageButton);
        input.add(compareButton);
        input.add(cancelButton);
        input.finish();
        // Enter anywhere in the dialog triggers Compare.
        shell.setDefaultButton(compareButton);

        // This covers closing through the window frame: it reports a cancel unless close() already
        // marked the dialog finished.
        shell.addListener(SWT.Close, event -> {
            if (!finished) {
                // Listeners are iterated over a copy, so one may add or remove listeners while
                // being notified without a ConcurrentModificationException.
                for (DialogEvents listener : new ArrayList<>(listeners)) {
                    listener.onCancel();
                }
            }
        });
        // Fires on every disposal, whether after Compare, Cancel or the window frame, so onClosed
        // is the one notification that always ends the dialog.
        shell.addListener(SWT.Dispose, event -> {
            for (DialogEvents listener : new ArrayList<>(listeners)) {
                listener.onClosed();
            }
        });

        // Profiles are loaded first because their presence decides the initial state when no left
        // path was passed in. A right path is applied only together with a left one.
        final boolean hasProfile = taskListPanel.loadTasks();
        if (leftPath != null) {
            comparePanel.applyPath(leftPath, shell.getDisplay());
            if (rightPath != null) {
                comparePanel.rightPathField.setPath(rightPath);
            }
        } else if (hasProfile) {
            taskListPanel.getControl();
        } else {
            comparePanel.getControl();
        }
        comparePanel.refresh();
    }

    public void addListener(@NotNull DialogEvents listener) {
        listeners.add(listener);
    }

    @NotNull
    public Shell getShell() {
        return shell;
    }

    /**
     * Packing before opening sizes the shell to its contents, and onStart is sent only once the
     * shell is visible.
     */
    public void open() {
        shell.pack();
        shell.open();
        for (DialogEvents listener : new ArrayList<>(listeners)) {
            listener.onStart();
        }
    }

    /**
     * Closes the dialog (a panel does this once it started the compare).
     */
    @Override
    public void close() {
        finished = true;
        // close() can be reached more than once, from a panel and from cancel(); only a live shell
        // is disposed.
        if (!shell.isDisposed()) {
            shell.dispose();
        }
    }

    /**
     * Listeners hear the cancel before disposal, so they see onCancel before onClosed.
     */
    private void cancel() {
        for (DialogEvents listener : new ArrayList<>(listeners)) {
            listener.onCancel();
        }
        close();
    }

    /**
     * onFinish is sent only when neither branch threw, so listeners never see both a validation
     * warning and a finish for one click.
     */
    private void finish() {
        try {
            if (taskListPanel.hasValidSelection()) {
                taskListPanel.executeTasks(this, controller);
            } else {
                comparePanel.compare(this, controller);
            }
        } catch (ValidationException ex) {
            showProblem(ex);
            return;
        }
        for (DialogEvents listener : new ArrayList<>(listeners)) {
            listener.onFinish();
        }
    }

    private void showProblem(ValidationException ex) {
        final Object source = ex.getSource();
        // The exception's source is resolved to a focusable control: the wrapped control of a
        // LabeledWidget or PanelControl, the Control itself, or null when none applies, in which
        // case focus stays put.
        final Control control = source instanceof LabeledWidget ? ((LabeledWidget) source).getControl()
                : source instanceof PanelControl ? ((PanelControl) source).getControl()
                : source instanceof Control ? (Control) source : null;
        if (control != null && !control.isDisposed()) {
            control.setFocus();
        }
        MessageDialogs.showWarning(null, shell.getText(), ex.getMessage() != null ? ex.getMessage() : "", ex.getDetail(),
                false, context);
    }
}
