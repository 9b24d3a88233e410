/*
 * Edits the four DOS flags of a local file with checkboxes that start from attributes read
 * earlier. createControls must run before createApplier, because the applier reads the boxes. The
 * returned applier writes all four flags through FileOperations, whether or not they changed.
 */
package nortania;

import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributes;

import org.eclipse.swt.widgets.Composite;

class DosAttributesEditor extends AttributesEditor {

  private final DosFileAttributes attributes;
  private final Path path;
  private final FileOperations fileAccess;
  private CheckBox archiveBox;
  private CheckBox hiddenBox;
  private CheckBox readOnlyBox;
  private CheckBox systemBox;

  public DosAttributesEditor(DosFileAttributes attributes, Path path, FileOperations fileAccess) {
    this.attributes = attributes;
    this.path = path;
    this.fileAccess = fileAccess;
  }

  @Override
  public void createControls(SearchInput search, Composite panel) {
    LayoutBuilder layout = LayoutBuilder.forComposite(panel);
    layout.addFillColumn();
    // Each box gets its own row, with a default-height spacer row between boxes.
    archiveBox = createCheckBox("Archive", panel, layout, search, attributes.isArchive());
    layout.addRowOfDefaultHeight();
    hiddenBox = createCheckBox("Hidden", panel, layout, search, attributes.isHidden());
    layout.addRowOfDefaultHeight();
    readOnlyBox = createCheckBox("Read-only", panel, layout, search, attributes.isReadOnly());
    layout.addRowOfDefaultHeight();
    systemBox = createCheckBox("System", panel, layout, search, attributes.isSystem());
  }

  /**
   * Places the box in column 0 of a new row and links it to the dialog's search input.
   */
  private CheckBox createCheckBox(String label, Composite panel, LayoutBuilder layout, SearchInput search,
      boolean selected) {
    CheckBox box = new CheckBox(label, panel);
    box.setSelected(selected);
    layout.addItem(box, layout.addRow(), 0);
    box.setSearchInput(search);
    return box;
  }

  @Override
  public AttributeApplier createApplier() {
    // The selections are read now, so changing the boxes afterwards does not affect this applier.
    boolean archive = archiveBox.isSelected();
    boolean hidden = hiddenBox.isSelected();
    boolean readOnly = readOnlyBox.isSelected();
    boolean system = systemBox.isSelected();
    return () -> {
      // The flags are written one after another; if one write throws, the remaining flags are not
      // written.
      fileAccess.setDosAttribute(path, "dos:archive", archive);
      fileAccess.setDosAttribute(path, "dos:hidden", hidden);
      fileAccess.setDosAttribute(path, "dos:readonly", readOnly);
      fileAccess.setDosAttribute(path, "dos:system", system);
    };
  }

  
}
