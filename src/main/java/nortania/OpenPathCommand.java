package nortania;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Brings the File Manager's first window to the front, for another copy started to show the File Manager; it
 * fails if the File Manager has no window open.
 */
public final class OpenPathCommand implements CommandServer.Command {

    private final FileManager fileManager;

    public OpenPathCommand(@NotNull FileManager fileManager) {
        this.fileManager = fileManager;
    }

    @NotNull
    @Override
    public String getName() {
        return "open-file-manager";
    }

    @Override
    public boolean execute(@NotNull List<String> arguments) {
        final boolean[] done = {false};
        fileManager.getDisplay().syncExec(() -> {
            for (AppWindow window : fileManager.getWindows()) {
                final Shell shell = window.getShell();
                if (!shell.isDisposed()) {
                    shell.setMinimized(false);
                    shell.forceActive();
                    done[0] = true;
                    return;
                }
            }
        });
        return done[0];
    }
}
