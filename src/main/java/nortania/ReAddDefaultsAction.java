/*
 * Action for the tools page that adds missing default tools back into the table's item list, then
 * selects only the tools it added.
 */
package nortania;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

class ReAddDefaultsAction extends Action{
    final ToolsOptionsPage owner;

    ReAddDefaultsAction(final ToolsOptionsPage owner, final String title){
        super(title);
        this.owner = owner;
    }

    @Override
    protected void execute(){
        // Add missing default tools
        final EditorEntryList tools = owner.table.getItems();
        // A snapshot taken by equality before the add; whatever is not in it afterwards is new.
        // Example: with [A, B] in the list and default C added, added becomes [C].
        final HashSet before = new HashSet<>(tools);
        ToolsStore.addDefaultTools(owner.application, tools);
        // Select the newly added tools.
        final List added = new ArrayList<>(tools);
        // removeAll drops every element equal to one in the snapshot, so a default equal to an
        // existing tool is not selected.
        added.removeAll(before);
        owner.table.getSelectionModel().select((Collection)added);
    }
}
