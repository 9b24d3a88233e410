/*
 * Action that selects every entry in the comparison's current browser pane.
 */
package nortania;

class SelectAllAction extends Action {
    final FolderComparison context;

    SelectAllAction(FolderComparison context) {
        this.context=context;
    }

    @Override
    protected void execute()
    {
        context.getCurrent().selectAll();
    }
}
