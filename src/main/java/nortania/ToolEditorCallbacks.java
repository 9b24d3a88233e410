/*
 * Adapter that gives ItemTableEditor on the tools page access to its row list and opens
 * ToolEditDialog. add opens the dialog in add mode with an optional prefilled tool, and edit opens
 * it on the chosen tool; the editor's postAdd consumer or postEdit runnable is passed straight
 * through. Each call creates a new dialog.
 */
package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class ToolEditorCallbacks implements TableAdapter{
    final ToolsOptionsPage owner;

    ToolEditorCallbacks(final ToolsOptionsPage owner){
        this.owner = owner;
    }
    
    @Override
    public EditorEntryList getItems(){
        return owner.table.getItems();
    }

    public void showAddDialog(final TableRow state, @Nullable final Tool tool, final Consumer consumer){
        new ToolEditDialog(Messages.addLabel(), "Add tool", owner.settings).openForAdd(tool, consumer);
    }

    public void showEditDialog(final Tool tool, final TableRow state, final Runnable op){
        new ToolEditDialog(Messages.editLabel(), "Edit tool", owner.settings).openForEdit(tool, op);
    }

    @Override
    public void edit(final Object item, final TableRow state, final Runnable postEdit){
        showEditDialog((Tool)item, state, postEdit);
    }

    @Override
    public void add(final TableRow state, @Nullable final Object item, final Consumer postAdd){
        showAddDialog(state, (Tool)item, postAdd);
    }
}
