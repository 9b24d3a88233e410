/*
 * Menu action that starts an external program from a prepared argument list, as built by
 * ContextMenu.addRegistryCommand. execute hands the launch to the environment's execute method,
 * and if starting the process throws StreamException, it shows an error dialog naming the action
 * and giving the raw command line.
 */
package nortania;

import java.util.List;

import com.miratra.encoding.io.StreamException;

class LaunchCommandAction extends Action {

    private final String commandLine;
    private final List arguments;
    final ContextMenu owner;

    public LaunchCommandAction(ContextMenu owner, String name, String commandLine, List arguments) {
        super(name);
        this.owner = owner;
        this.commandLine = commandLine;
        this.arguments = arguments;
    }

    @Override
    protected void execute() {
        owner.environment.execute(() -> {
            try {
                new com.miratra.common.io.ProcessLauncher(arguments, owner.environment).start();
            } catch (StreamException e) {
                MessageDialogs.showError(null, "Open", "Failed to launch command '" + getName() + "'.", "Launching the command\n\n" + commandLine + "\n\nfailed. Details: " + e.getMessage(), false, owner.shellHost);
            }
        });
    }
}
