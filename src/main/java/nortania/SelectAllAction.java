package nortania;

class SelectAllAction extends Action {
    final FolderComparison context;

    SelectAllAction(FolderComparison context) {
        this.context=context;
    }

    @Override
    protected void run()
    {
        context.getCurrent().selectAll();
    }
}
