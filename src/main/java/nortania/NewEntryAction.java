package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Asks for a name and creates a new entry of that name in the current local directory, then selects it.
 */
abstract class NewEntryAction extends AbstractFileOperation<FolderComparison> {

    final MainPage page;
    final FileOperations fileOps;
    private final String title;
    private final String fieldLabel;

    NewEntryAction(@NotNull FolderComparison comparison, @NotNull MainPage page, @NotNull FileOperations fileOps,
                   @NotNull String title, @NotNull String fieldLabel) {
        super(comparison);
        this.page = page;
        this.fileOps = fileOps;
        this.title = title;
        this.fieldLabel = fieldLabel;
        // Called only after page and fileOps are assigned.
        init();
    }

    /**
     * Creates the entry at the path.
     */
    protected abstract void create(@NotNull Path path) throws IOException;

    /**
     * Reports that the entry could not be created: "Creating the file … failed."
     */
    protected void reportError(@NotNull CopyErrorHandler errorHandler, @NotNull Path path, @NotNull IOException e) {
        // Reports the failed creation through the move-error report, with no source.
        errorHandler.shouldSkipMoveError(null, path, e);
    }

    /**
     * Called on the UI thread once the entry has been created and the pane shows it selected.
     */
    protected void created(@NotNull Path path) {
    }

    @Override
    protected boolean checkEligible(@NotNull FolderComparison comparison) {
        return super.checkEligible(comparison) && accepts(comparison.getCurrentState());
    }

    /**
     * Whether an entry can be created in the location of the current pane: a local directory.
     */
    protected boolean accepts(@NotNull ArchiveItem location) {
        return location instanceof LocalFileSystem;
    }

    @Override
    protected void execute(@NotNull FolderComparison comparison) {
        LocalFileSystem fileSystem = comparison.getCurrentFile();
        if (fileSystem == null)
            return;
        Browser browser = comparison.getCurrent();
        // The directory and pane are captured now, so the entry goes where the dialog was opened.
        Path dir = fileSystem.requireRoot();
        askName(dir.toString(), browser, name -> {
            Path path = dir.resolve(name);
            // The error handler is created on the UI thread before the operation starts.
            CopyErrorHandler errorHandler = page.createOperation(title);
            page.runOperationIn(title, browser, (monitor, cancellation) -> {
                boolean done;
                try {
                    // This runs off the UI thread, and the returned callback runs on it.
                    create(path);
                    done = true;
                } catch (IOException e) {
                    LocalFileSystem.LOG.error("failed to create " + path, e);
                    reportError(errorHandler, path, e);
                    done = false;
                }
                // A final copy, because the lambda below cannot capture the reassigned done.
                final boolean ok = done;
                return result -> {
                    if (ok) {
                        // On success, created is called only after the pane has selected the
                        // entry. On failure the pane is only refreshed.
                        fileSystem.setPendingPath(path.toString());
                        browser.select(fileSystem, () -> created(path));
                    } else
                        browser.refresh();
                };
            });
        });
    }

    /**
     * Asks for the name of the new entry in the location (the current pane's); a name that isn't blank is handed on,
     * trimmed.
     */
    protected void askName(@NotNull String location, @NotNull Browser browser, @NotNull Consumer<String> named) {
        PathParameterEditor editor = new PathParameterEditor(title, title, "Enter the name of the new entry in " + location,
                                                             fieldLabel, "", "Create", page.getShell());
        // Parented to the pane's window rather than the page shell passed above.
        editor.setShell(browser.getShell());
        editor.open(new Task() {
            @Override
            protected void execute() {
                String name = editor.getValue();
                // A null, empty or blank name ends the action silently, with no entry and no
                // error.
                if (name != null && !name.trim().isEmpty())
                    named.accept(name.trim());
            }
        });
    }
}
