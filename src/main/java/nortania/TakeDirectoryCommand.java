package nortania;

import java.io.IOException;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * "Take Left to Right" / "Take Right to Left" of the directory-compare window for the selected directory: shows
 * what the take copies and deletes (flat and recursively) in the {@link DirectoryTakeDialog}, and runs the take the
 * user chose in the background.
 */
final class TakeDirectoryCommand {

    static final Logger LOGGER = LoggerFactory.getLogger("nortania.directory.takeCommand");

    final ProfileWindow model;
    final TaskContext taskContext;
    final Shell window;
    private final SyncOptions syncOptions;

    TakeDirectoryCommand(@NotNull ProfileWindow model, @NotNull TaskContext taskContext, @NotNull SyncOptions syncOptions) {
        this.model = model;
        this.taskContext = taskContext;
        this.window = model.getShell();
        this.syncOptions = syncOptions;
    }

    /**
     * Opens the dialog for the directory; runs the take if the user confirms it.
     */
    void run(@NotNull DirectoryNode node, boolean leftToRight) {
        final DirectoryTake flatTake;
        final DirectoryTake recursiveTake;
        try {
            flatTake = new DirectoryTake(node, leftToRight, false);
            recursiveTake = new DirectoryTake(node, leftToRight, true);
        } catch (IOException ex) {
            LOGGER.error(ex.getMessage(), ex);
            ErrorDialogs.show(ex, window);
            return;
        }
        final String direction = leftToRight ? "Left to Right" : "Right to Left";
        final DirectoryTakeDialog dialog = new DirectoryTakeDialog(
                flatTake.getCopyCount() + flatTake.getDeleteCount() > 0 ? flatTake : null,
                recursiveTake, node, "Take " + direction, syncOptions, new TakeLabels(direction),
                new PanelContext(window));
        if (dialog.open() == 2) {
            new SyncTaskRunner(this, dialog).execute();
        }
    }
}
