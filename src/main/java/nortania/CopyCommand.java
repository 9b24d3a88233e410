/*
 * Menu command that copies the controller's selection. It is enabled at creation only when the two
 * selection markers differ in line position or offset.
 */
package nortania;

class CopyCommand extends Action {
    final SelectionController owner;

    CopyCommand(SelectionController owner, String name) {
        super(name);
        this.owner = owner;
        this.setEnabled(owner.selStart.linePosition != owner.selEnd.linePosition || owner.selStart.offset != owner.selEnd.offset);
    }

    @Override
    protected void execute() {
        owner.copySelection();
    }
}
