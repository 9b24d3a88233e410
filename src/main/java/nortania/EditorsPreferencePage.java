package nortania;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class EditorsPreferencePage implements ConfigPage {
    final PanelContext settings;
    EditorListModel editorTable;
    private EditorsPanel editorsPanel;

    public EditorsPreferencePage(PanelContext settings) {
        this.settings = settings;
    }

    @Override
    public String getName() {
        return "Editors";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        Composite group = GuiUtils.createThemedPanel(parent);

        ResultsTable table = new ResultsTable(false, group);
        table.addColumn(new PatternColumn(this, "Pattern"));
        table.addColumn(new CommandColumn(this, "Command"));
        table.addColumn(new ParametersColumn(this, "Parameters"));
        table.setSize(3, 200);

        editorTable = new EditorListModel(table);

        editorsPanel = new EditorsPanel(editorTable, new EditorsTableAdapter(this));
        editorsPanel.refresh();
        Control panel = editorsPanel.createPanel(Collections.emptyList(), group);

        {
            LayoutBuilder layout = LayoutBuilder.forComposite(group);
            layout.addWidget(table.getControl(), layout.addFillRow(), layout.addFillColumn());
            layout.addColumnOfDefaultWidth();
            layout.addWidget(panel, layout.getLastRowIndex(), layout.addColumn2());
        }

        return group;
    }

    @Override
    public void applyConfig(@NotNull SearchInput settings) {
        editorsPanel.applyConfig(settings);
    }

    public void addEditor(ExternalEditors editors) {
        editorTable.add(new EditorEntryList(editors.getCommands()));
    }

    public void readEditor(ExternalEditors editors) {
        editors.setCommands(editorTable.getItems());
    }
}
