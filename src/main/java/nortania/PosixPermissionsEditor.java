/*
 * A form for the twelve classic Unix mode bits. Set-user-ID, set-group-ID and sticky appear as
 * labelled boxes across the full width, followed by a three-by-three grid of read, write and
 * execute boxes for owner, group and other. Each box starts from the matching bit of the mode
 * passed in. createApplier ORs the selected bits back into one mode and passes it to the
 * subclass's createApplier(int), which decides where that mode is written.
 */
package nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

abstract class PosixPermissionsEditor
  extends AttributesEditor {

  /**
   * The starting mode; only the twelve bits tested by the boxes matter.
   */
  private final int mask;
  private CheckBox setUidBox;
  private CheckBox setGidBox;
  private CheckBox stickyBox;
  private CheckBox ownerReadBox;
  private CheckBox ownerWriteBox;
  private CheckBox ownerExecBox;
  private CheckBox groupReadBox;
  private CheckBox groupWriteBox;
  private CheckBox groupExecBox;
  private CheckBox otherReadBox;
  private CheckBox otherWriteBox;
  private CheckBox otherExecBox;

  protected abstract AttributeApplier createApplier(int permissions);

  public PosixPermissionsEditor(int permissions) {
    this.mask = permissions;
  }

  @Override
  public void createControls(SearchInput search, Composite panel) {
    // Sets up eight columns. The r, w and x headers and boxes sit in columns 2, 4 and 6, the
    // columns between them act as gaps, and the last column grows.
    LayoutBuilder layout = LayoutBuilder.forComposite(panel);
    layout.addColumn2();
    layout.addColumnOfSecondaryWidth();
    layout.addColumn2();
    layout.addColumnOfSecondaryWidth();
    layout.addColumn2();
    layout.addColumnOfSecondaryWidth();
    layout.addColumn2();
    layout.addGrowColumn();
    setUidBox = createBitBox("Set User ID on Execution", 2048, layout, search, panel);
    setGidBox = createBitBox("Set Group ID on Execution", 1024, layout, search, panel);
    stickyBox = createBitBox("Sticky", 512, layout, search, panel);
    // The three header labels share one row: after the first, each label is added to the last row
    // instead of a new one.
    Control nameLabel = ControlFactory.createTextLabel("r", panel);
    int row = layout.addRow();
    layout.addControlWithFlags(nameLabel, row, 2, false, false, false, false);
    row = layout.getLastRowIndex();
    Control writeLabel = ControlFactory.createTextLabel("w", panel);
    layout.addControlWithFlags(writeLabel, row, 4, false, false, false, false);
    row = layout.getLastRowIndex();
    Control executionLabel = ControlFactory.createTextLabel("x", panel);
    layout.addControlWithFlags(executionLabel, row, 6, false, false, false, false);
    layout.addRowOfDefaultHeight();
    Label controlLabel = ControlFactory.createTextLabel("Owner", panel);
    row = layout.addRow();
    layout.addControl(controlLabel, row, 0);
    // Each permission box is added to the row just created for its label, under the header column
    // for its letter.
    ownerReadBox = createPermBox(256, 2, layout, panel);
    ownerWriteBox = createPermBox(128, 4, layout, panel);
    ownerExecBox = createPermBox(64, 6, layout, panel);
    layout.addRowOfDefaultHeight();
    controlLabel = ControlFactory.createTextLabel("Group", panel);
    row = layout.addRow();
    layout.addControl(controlLabel, row, 0);
    groupReadBox = createPermBox(32, 2, layout, panel);
    groupWriteBox = createPermBox(16, 4, layout, panel);
    groupExecBox = createPermBox(8, 6, layout, panel);
    layout.addRowOfDefaultHeight();
    controlLabel  = ControlFactory.createTextLabel("Other", panel);
    row = layout.addRow();
    layout.addControl(controlLabel, row, 0);
    otherReadBox = createPermBox(4, 2, layout, panel);
    otherWriteBox = createPermBox(2, 4, layout, panel);
    otherExecBox = createPermBox(1, 6, layout, panel);
  }

  private CheckBox createBitBox(String label, int bit, LayoutBuilder layout, SearchInput search,
      Composite panel) {
    CheckBox box = new CheckBox(label, panel);
    // A box is checked only when its bit is set. For example, mode 493 (rwxr-xr-x) checks the
    // owner read box, since 493 & 256 is 256.
    box.setSelected((mask & bit) == bit);
    int row = layout.addRow();
    // Spans all eight columns of the row.
    layout.addControlSpan(box.getControl(), row, 0, 1, 8);
    box.setSearchInput(search);
    return box;
  }

  private CheckBox createPermBox(int bit, int column, LayoutBuilder layout,
      Composite panel) {
    CheckBox box = new CheckBox("", panel);
    box.setSelected((mask & bit) == bit);
    layout.addControlWithFlags(box.getControl(), layout.getLastRowIndex(), column, false, false, false, false);
    return box;
  }
  
  @Override
  public AttributeApplier createApplier() {
    // For example, owner read and write plus group read and other read give 256|128|32|4 = 420,
    // which is rw-r--r--.
    int permissions = bitValue(2048, setUidBox)
      | bitValue(1024, setGidBox)
      | bitValue(512, stickyBox)
      | bitValue(256, ownerReadBox)
      | bitValue(128, ownerWriteBox)
      | bitValue(64, ownerExecBox)
      | bitValue(32, groupReadBox)
      | bitValue(16, groupWriteBox)
      | bitValue(8, groupExecBox)
      | bitValue(4, otherReadBox)
      | bitValue(2, otherWriteBox)
      | bitValue(1, otherExecBox);
    // The subclass receives the combined mode and builds the write that applies it.
    return createApplier(permissions);
  }

  /**
   * Returns value when the box is selected, otherwise 0.
   */
  private int bitValue(int value, CheckBox box) {
    return box.isSelected() ? value : 0;
  }

}
