/*
 * Waits for the model to get a selection, then unregisters itself before reloading the owner, so
 * the reload happens once.
 */
package nortania;

class ContextListener implements ContextChangeListener {
    final SelectionModel model;
    final FileSource3 owner;

    ContextListener(FileSource3 owner, SelectionModel model) {
        this.owner = owner;
        this.model = model;
    }

    @Override
    public void contextChanged() {
        if (model.getSelection() != null) {
            model.removeListener(this);
            owner.reload();
        }

    }
}
