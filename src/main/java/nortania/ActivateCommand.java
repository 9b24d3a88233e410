/*
 * On the UI thread, restores and activates the first visible shell, and reports whether it found
 * one.
 */
package nortania;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Brings the program's window to the front, for another copy that was started.
 */
public final class ActivateCommand implements CommandServer.Command {

    @NotNull
    @Override
    public String getName() {
        return "activate";
    }

    @Override
    public boolean execute(@NotNull List<String> arguments) {
        // A one-element array lets the lambda set a result; syncExec waits until the runnable has
        // run, so the read at the end sees it.
        final boolean[] done = {false};
        Display.getDefault().syncExec(() -> {
            for (Shell shell : Display.getDefault().getShells()) {
                if (shell.isVisible()) {
                    shell.setMinimized(false);
                    shell.forceActive();
                    done[0] = true;
                    // Stops at the first visible shell, so only one window is raised.
                    return;
                }
            }
        });
        return done[0];
    }
}
