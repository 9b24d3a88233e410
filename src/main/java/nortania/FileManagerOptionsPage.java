/*
 * Options page with four check boxes for file-list display settings under a "Show" header.
 * populateFields copies four flags from ViewSettings into the boxes and saveFields writes them
 * back, each box matching one getter/setter pair. performApply gives the same search input to
 * every box. createControl must run first, because it creates the boxes.
 */
package nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class FileManagerOptionsPage implements ConfigPage{
    private CheckBox directoriesInBrackets;
    private CheckBox extensionInSeparateColumn;
    private CheckBox sizeInCompactForm;
    private CheckBox currentDirectoryInTitle;

    @Override
    public String getTitle(){
        return "File Manager";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull final Composite parent){
        final Composite panel = ControlFactory.createThemedPanel(parent);
        directoriesInBrackets = new CheckBox("Directories in [brackets]", panel);
        extensionInSeparateColumn = new CheckBox("Extension in separate column", panel);
        sizeInCompactForm = new CheckBox("Size in compact form", panel);
        currentDirectoryInTitle = new CheckBox("Current directory in window title", panel);
        
        final LayoutBuilder b = LayoutBuilder.forComposite(panel);
        // Three columns: column 0 for the header, a gap column at 1, and a fill column at 2; every
        // box goes into column 2.
        b.addColumn2();
        b.addColumnOfSecondaryWidth();
        b.addFillColumn();
        b.addControl(SectionHeader.create("Show", panel), b.addRow(), 0);
        // The first box shares the header's row; each later box gets a spacer row and then a row
        // of its own.
        b.addItem(directoriesInBrackets, b.getLastRowIndex(), 2);
        b.addRowOfDefaultHeight();
        b.addItem(extensionInSeparateColumn, b.addRow(), 2);
        b.addRowOfDefaultHeight();
        b.addItem(sizeInCompactForm, b.addRow(), 2);
        b.addRowOfDefaultHeight();
        b.addItem(currentDirectoryInTitle, b.addRow(), 2);
        
        return panel;
    }

    @Override
    public void performApply(@NotNull final SearchInput input){
        directoriesInBrackets.setSearchInput(input);
        extensionInSeparateColumn.setSearchInput(input);
        sizeInCompactForm.setSearchInput(input);
        currentDirectoryInTitle.setSearchInput(input);
    }

    /**
     * Must be called after createControl, because the boxes are null before that.
     */
    public void populateFields(final ViewSettings viewSettings){
        directoriesInBrackets.setSelected(viewSettings.isShowDirsInBrackets());
        extensionInSeparateColumn.setSelected(viewSettings.isShowExtensionSeparately());
        sizeInCompactForm.setSelected(viewSettings.isShowCompactSize());
        currentDirectoryInTitle.setSelected(viewSettings.isShowDirectoryInTitle());
    }

    /**
     * Reads the current box states into viewSettings; the settings change only when this is
     * called.
     */
    public void saveFields(final ViewSettings viewSettings){
        viewSettings.setShowDirsInBrackets(directoriesInBrackets.isSelected());
        viewSettings.setShowExtensionSeparately(extensionInSeparateColumn.isSelected());
        viewSettings.setShowCompactSize(sizeInCompactForm.isSelected());
        viewSettings.setShowDirectoryInTitle(currentDirectoryInTitle.isSelected());
    }
}
