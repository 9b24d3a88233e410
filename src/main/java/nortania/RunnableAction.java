/*
 * Adapts a plain Runnable to an Action so ContextMenu can register callbacks; execute only runs
 * it.
 */
package nortania;

class RunnableAction extends Action {

    final Runnable runnable;
    final ContextMenu owner;

    RunnableAction(ContextMenu owner, Runnable runnable) {
        this.owner = owner;
        this.runnable = runnable;
    }

    @Override
    protected void execute() {
        this.runnable.run();
    }
}
