package nortania;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import com.miratra.encoding.io.PathUtil;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user choose a directory with the native directory dialog and hands the chosen path on.
 */
public final class DirectoryChooser {

    private DirectoryChooser() {
    }

    /**
     * Opens the dialog at the current path (or its directory); the consumer gets the chosen directory, nothing if
     * the user cancelled.
     */
    public static void choose(@Nullable Path currentPath, @NotNull String message, @NotNull PanelContext context,
                              @NotNull Consumer<Path> consumer) {
        final Shell shell = context.getShell();
        if (shell == null) {
            return;
        }
        final DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setMessage(message);
        if (currentPath != null) {
            final Path start = Files.isDirectory(currentPath) ? currentPath : currentPath.getParent();
            if (start != null) {
                dialog.setFilterPath(start.toString());
            }
        }
        final String chosen = dialog.open();
        final Path path = chosen != null ? PathUtil.parse(chosen) : null;
        if (path != null) {
            consumer.accept(path);
        }
    }
}
