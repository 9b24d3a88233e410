/*
 * Connects the editors table to the add and edit dialogs. It reads items from the owning page's
 * table and opens a new EditorEditDialog for each add or edit request.
 */
package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class EditorsTableAdapter implements TableAdapter {
    final EditorsPreferencePage owner;

    EditorsTableAdapter(EditorsPreferencePage owner) {
        this.owner = owner;
    }

    @Override
    public EditorEntryList getItems() {
        return owner.editorTable.getItems();
    }

    public void addEditor(TableRow row, @Nullable EditorCommand initialValue, Consumer<EditorCommand> resultConsumer) {
        // The consumer given here is the one the dialog's save passes the built entry to.
        new EditorEditDialog(Messages.addLabel(), "Add Editor", owner.settings).openForAdd(initialValue, resultConsumer);
    }

    public void editEditor(EditorCommand initialValue, TableRow row, Runnable runnable) {
        new EditorEditDialog(Messages.editLabel(), "Edit Editor", owner.settings).openForEdit(initialValue, runnable);
    }

    @Override
    public void edit(Object initialValue, TableRow row, Runnable runnable) {
        editEditor((EditorCommand) initialValue, row, runnable);
    }

    @Override
    public void add(TableRow row, @Nullable Object initialValue, Consumer resultConsumer) {
        addEditor(row, (EditorCommand) initialValue, resultConsumer);
    }
}
