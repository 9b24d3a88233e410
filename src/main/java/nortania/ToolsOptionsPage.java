/*
 * Options page for external tools and the 7z executable path. The tools sit in a three-column
 * table edited through ItemTableEditor with ToolEditorCallbacks, plus an extra Re-Add Defaults
 * action; the 7z file field sits in a nested grid below the table. populateFields loads the tools
 * and the 7z path and remembers the path text; saveFields writes the tools back and stores a new
 * 7z path only if that text changed. createControl must run before the other methods.
 */
package nortania;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ToolsOptionsPage implements ConfigPage{
    /**
     * Package-visible for ReAddDefaultsAction, which passes it to ToolsStore.addDefaultTools.
     */
    final com.miratra.sc.application.Application application;
    /**
     * Read by ToolEditorCallbacks to build its dialogs.
     */
    final PanelContext settings;

    /**
     * Shared with the callbacks and the re-add action, which both work on its item list.
     */
    ItemTable table;
    private ItemTableEditor tableEditor;

    private FileField sevenZipField;
    /**
     * The 7z text as loaded; saveFields uses it to tell whether the user changed the path.
     */
    private String savedSevenZipPath;
    
    public ToolsOptionsPage(final com.miratra.sc.application.Application application, final PanelContext context){
        this.application = application;
        settings = context;
    }

    @Override
    public String getTitle(){
        return "Tools";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull final Composite parent){
        final Composite panel = ControlFactory.createThemedPanel(parent);
        final ColumnTable tableUi = new ColumnTable(false, panel);
        tableUi.addColumn(new ToolNameColumn(this, "Name"));
        tableUi.addColumn(new ToolCommandColumn(this, "Command + Parameters"));
        tableUi.addColumn(new ToolOpenFilePatternColumn(this, "Open File Pattern"));
        tableUi.setSizeHint(5, 200);
        table = new ItemTable(tableUi);
        (tableEditor = new ItemTableEditor(table, new ToolEditorCallbacks(this))).initialize();
        // The null entry comes before Re-Add Defaults in the list of extra actions.
        final Control buttonPanel = tableEditor.createWidget(Arrays.asList(null, createReAddDefaultsItem()), panel);
        // The executable filter applies only on Windows; on other platforms fileType stays null
        // and is passed as null.
        FileTypeFilter fileType = null;
        if (Platform.isWindows())
            fileType = new FileTypeFilter("Executables", "*.exe");
        sevenZipField = FileField.create("7z Executable", FileChooserOptions.create(fileType, null, "Select 7z Executable"), settings, panel);
        
        // A separate grid for the 7z row: label column, gap, fill column for the text, gap, and
        // the browse button in column 4.
        final LayoutBuilder b2 = new LayoutBuilder(panel);
        b2.addColumn2();
        b2.addColumnOfSecondaryWidth();
        b2.addFillColumn();
        b2.addColumnOfSecondaryWidth();
        b2.addColumn2();
        b2.addRow();
        b2.addWidgetAt(sevenZipField.getTextField(), 0, 0);
        b2.addControl(sevenZipField.getBrowseButton().getControl(), 0, 4);
        
        final LayoutBuilder b3 = LayoutBuilder.forComposite(panel);
        b3.addControl(tableUi.getControl(), b3.addFillRow(), b3.addFillColumn());
        b3.addColumnOfDefaultWidth();
        b3.addControl(buttonPanel, b3.getLastRowIndex(), b3.addColumn2());
        b3.addRowOfSecondaryHeight();
        // The 7z grid goes in its own row below the table and spans all of b3's columns (last
        // index + 1).
        b3.addChildGridSpan(b2, b3.addRow(), 0, 1, b3.getLastColumnIndex() + 1);
        
        return panel;
    }

    @Override
    public void performApply(@NotNull final SearchInput input){
        tableEditor.applyFilter(input);
    }

    public void populateFields(final ToolsStore toolsSettings){
        table.setItems(new EditorEntryList(toolsSettings.getTools()));
        sevenZipField.setText(toolsSettings.getSevenZip());
        // Read back from the field itself, so saveFields compares field text with field text.
        savedSevenZipPath = sevenZipField.getText();
    }

    public void saveFields(final ToolsStore toolsSettings) throws CommandException{
        // The tools are stored first, so even when the 7z check below throws, the table has
        // already been written to the store.
        toolsSettings.setTools(table.getItems());
        // Objects.equals also handles a null saved path. Example: unchanged text skips the check
        // even when it is empty, while clearing a path that was set leads to the exception below.
        if (!Objects.equals(savedSevenZipPath, sevenZipField.getText())){
            final Path sevenZipPath = sevenZipField.getPath();
            if (sevenZipPath == null)
                throw new CommandException(sevenZipField.getTextField(), null, "Please provide a 7z executable.", "It is needed for browsing and unpacking 7z archives.");
            toolsSettings.setSevenZipPath(sevenZipPath);
        }
    }

    private Action createReAddDefaultsItem(){
        return new ReAddDefaultsAction(this, "Re-Add Defaults");
    }
}
