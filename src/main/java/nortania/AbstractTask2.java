package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * An action that works on a context object (a folder comparison, a viewer's
 * selection ...). It can run while {@link #isEligible} says so for the
 * context, and then runs {@link #execute(Object)} on it. A checkable action
 * runs with the checked state its check menu item hands it. On a context that is an
 * {@link ObservableModel} the action follows the context's changes from
 * {@link #init()} on.
 */
public abstract class AbstractTask2<T> extends Action {

    @NotNull
    private final T context;

    /**
     * Follows a context that tells its changes (an {@link ObservableModel}).
     */
    private final ContextChangeListener contextListener = this::contextChanged;

    private boolean checkable;
    private boolean checked;

    protected AbstractTask2(@NotNull T context) {
        this.context = context;
    }

    @NotNull
    public T getContext() {
        return context;
    }

    /**
     * Return whether the action can run on the context.
     */
    protected boolean isEligible(@NotNull T context) {
        return true;
    }

    /**
     * Do the work of the action on the context.
     */
    protected abstract void execute(@NotNull T context);

    @Override
    protected final void execute() {
        execute(context);
        contextChanged();
    }

    @Override
    protected boolean canExecute() {
        return super.canExecute() && isEligible(context);
    }

    /**
     * Set up the initial state: call it at the end of the constructor.
     */
    protected void init() {
        if (context instanceof ObservableModel)
            ((ObservableModel) context).addListener(contextListener);
        contextChanged();
    }

    /**
     * Call when the context has changed, so that the enabled and checked
     * state follow it.
     */
    public void contextChanged() {
        updateEnabledState();
    }

    /**
     * Drop the links to the context, when the action is no longer used.
     */
    public void release() {
        if (context instanceof ObservableModel)
            ((ObservableModel) context).removeListener(contextListener);
        setEnabled(false);
    }

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked)
            return;
        this.checked = checked;
        updateEnabledState();
    }
}
