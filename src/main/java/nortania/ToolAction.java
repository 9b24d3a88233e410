/*
 * Context-menu entry that shows a user tool under a given label, copies the tool's image, and
 * delegates execution to the tool's perform method.
 */
package nortania;

class ToolAction extends Action {

    final ToolCommandAction tool;
    final ContextMenu owner;

    ToolAction(ContextMenu contextMenu, String name, ToolCommandAction tool) {
        super(name);
        this.owner = contextMenu;
        this.tool = tool;
        setImage(tool.getImage());
    }

    @Override
    protected void execute() {
        tool.perform();
    }
}
