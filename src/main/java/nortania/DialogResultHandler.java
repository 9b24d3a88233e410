/*
 * Task handed to the search dialog. It copies the dialog's pattern and two flags into the owner's
 * fields, fires a model change, then reloads so the owner runs a search with the new values.
 */
package nortania;

class DialogResultHandler extends Task {
    final SearchDialog2 dialog;
    final SelectionModel model;
    final FileSource3 owner;

    DialogResultHandler(FileSource3 owner, SearchDialog2 dialog, SelectionModel model) {
        super();
        this.owner = owner;
        this.dialog = dialog;
        this.model = model;
    }

    @Override
    protected void execute() {
        owner.fileName = dialog.pattern;
        owner.writable = dialog.ignoreCase;
        owner.autoDetect = dialog.wholeWordsOnly;
        model.fireChanged();
        owner.reload();
    }
}
