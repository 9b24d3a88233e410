/*
 * Dialog action that replaces the owning dialog's left source with its right source, then calls
 * the dialog's onAction.
 */
package nortania;

class DeleteFilesAction extends Action {

    final DirectoryTakeDialog owner;

    DeleteFilesAction(final DirectoryTakeDialog owner, final String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.leftSource = owner.rightSource;
        owner.onAction();
    }
}
