/*
 * Action that clears the selection in the comparison's current browser pane.
 */
package nortania;

class DeselectAllAction extends Action {
    final FolderComparison context;

    DeselectAllAction(FolderComparison context) {
        this.context=context;
    }

    @Override
    protected void execute()
    {
        context.getCurrent().deselectAll();
    }
}
