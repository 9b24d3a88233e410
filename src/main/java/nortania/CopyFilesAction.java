/*
 * Dialog action, enabled only when the owning dialog has a left source, that hands execution to
 * the dialog's onAction.
 */
package nortania;

class CopyFilesAction extends Action {

    final DirectoryTakeDialog owner;

    CopyFilesAction(final DirectoryTakeDialog owner, final String name) {
        super(name);
        this.owner = owner;
        setEnabled(owner.leftSource != null);
    }

    @Override
    protected void execute() {
        owner.onAction();
    }
}
