/*
 * Menu action for one alternative editor: execute passes the association, the target path and the
 * owning menu's environment and shell host to EditAction.launch.
 */
package nortania;

import java.nio.file.Path;

class OpenWithAction extends Action {

    final ResolvedCommand association;
    final Path path;
    final ContextMenu owner;

    OpenWithAction(ContextMenu owner, String name, ResolvedCommand association, Path path) {
        super(name);
        this.owner = owner;
        this.association = association;
        this.path = path;
    }

    @Override
    protected void execute() {
        EditAction.launch(association, path, owner.environment, owner.shellHost);
    }
}
