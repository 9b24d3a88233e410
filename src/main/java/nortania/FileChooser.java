package nortania;

import java.nio.file.Path;
import java.util.function.Consumer;

import com.miratra.encoding.io.PathUtil;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user choose a file to open, with the native file dialog, and hands the chosen path on.
 */
public final class FileChooser {

    private final FileChooserOptions options;

    private FileChooser(@NotNull FileChooserOptions options) {
        this.options = options;
    }

    /**
     * @param title the title of the dialog, or null for the default one.
     * @param group further filters, or null.
     * @param filter the filter selected first.
     */
    @NotNull
    public static FileChooser create(@Nullable String title, @Nullable FileTypeGroup group, @NotNull FileTypeFilter filter) {
        return new FileChooser(FileChooserOptions.create(filter, group, title));
    }

    /**
     * Opens the dialog at the current path; the consumer gets the chosen file, nothing if the user cancelled.
     */
    public void choose(@Nullable Path currentPath, @NotNull PanelContext context, @NotNull Consumer<Path> consumer) {
        final Shell shell = context.getShell();
        if (shell == null) {
            return;
        }
        final String chosen = options.open(shell, currentPath != null ? currentPath.toString() : null);
        final Path path = chosen != null ? PathUtil.parse(chosen) : null;
        if (path != null) {
            consumer.accept(path);
        }
    }
}
