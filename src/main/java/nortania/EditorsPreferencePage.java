/*
 * Preferences page that lists external editor entries in a table with pattern, command and
 * parameters columns, and places an add/edit panel beside the table. createControl builds the
 * table and the panel. It must run before addEditor, readEditor or performApply, because they use
 * the fields it sets. addEditor fills the table from an ExternalEditors object, and readEditor
 * writes the table's items back into one.
 */
package nortania;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class EditorsPreferencePage implements ConfigPage {
    final PanelContext settings;
    /**
     * Package-visible so that the table adapter can read the current items.
     */
    ItemTable editorTable;
    private ItemTableEditor editorsPanel;

    public EditorsPreferencePage(PanelContext settings) {
        this.settings = settings;
    }

    @Override
    public String getTitle() {
        return "Editors";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        Composite group = ControlFactory.createThemedPanel(parent);

        ResultsTable table = new ResultsTable(false, group);
        table.addColumn(new PatternColumn(this, "Pattern"));
        table.addColumn(new CommandColumn(this, "Command"));
        table.addColumn(new ParametersColumn(this, "Parameters"));
        table.setSizeHint(3, 200);

        editorTable = new ItemTable(table);

        editorsPanel = new ItemTableEditor(editorTable, new EditorsTableAdapter(this));
        // The panel is initialized before its widget is created.
        editorsPanel.initialize();
        Control panel = editorsPanel.createWidget(Collections.emptyList(), group);

        {
            LayoutBuilder layout = LayoutBuilder.forComposite(group);
            layout.addControl(table.getControl(), layout.addFillRow(), layout.addFillColumn());
            layout.addColumnOfDefaultWidth();
            layout.addControl(panel, layout.getLastRowIndex(), layout.addColumn2());
        }

        return group;
    }

    @Override
    public void performApply(@NotNull SearchInput settings) {
        editorsPanel.applyFilter(settings);
    }

    /**
     * Replaces the whole table contents with the editors' commands rather than appending a single
     * entry.
     */
    public void addEditor(ExternalEditors editors) {
        editorTable.setItems(new EditorEntryList(editors.getCommands()));
    }

    public void readEditor(ExternalEditors editors) {
        editors.setCommands(editorTable.getItems());
    }
}
