/*
 * Edits the current file of a comparison with an external editor. The action applies only when the
 * current diff is a file, neither a directory nor a parent link. execute looks up the editor
 * commands for the entry's name and reports an error when there are none. Otherwise it launches
 * the first command on the entry's resolved path. launch fills in the path, expands the command
 * into arguments and starts the process in the file's directory. Parse and start failures are
 * logged and shown in a dialog rather than thrown.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.miratra.common.io.ProcessLauncher;
import com.miratra.encoding.io.CharsetWriters;
import com.miratra.encoding.io.StreamException;
import org.jetbrains.annotations.NotNull;

/**
 * "Edit": opens the selected file of the current pane with the first external editor whose pattern matches its
 * name (Preferences, Tools, "Edit With").
 */
public final class EditAction extends ToggleAction {

    private static final Logger LOG = LoggerFactory.getLogger("edit");

    private final ExternalEditors editors;
    private final ProcessSettings environment;
    private final PanelContext context;

    public EditAction(@NotNull ExternalEditors editors, @NotNull FolderComparison comparison, @NotNull MainPage page,
                      @NotNull ProcessSettings environment, @NotNull PanelContext context) {
        super(comparison);
        this.editors = editors;
        this.environment = environment;
        this.context = context;
        init();
    }

    @Override
    protected boolean isApplicable(@NotNull FolderComparison comparison) {
        FileEntry2 entry = comparison.getCurrentDiff();
        return super.isApplicable(comparison) && entry != null && !entry.isDirectory() && !entry.isParentLink();
    }

    @Override
    protected void execute(@NotNull FolderComparison comparison, @NotNull LocalFileSystem fileSystem) {
        FileEntry2 entry = comparison.getCurrentDiff();
        // The current diff is read again, since it may differ from the one isApplicable saw.
        if (entry == null || entry.isDirectory())
            return;

        // Only the first command found is used, cast to ResolvedCommand.
        List<?> commands = editors.findCommands(entry.getName());
        if (commands.isEmpty()) {
            MessageDialogs.showError(null, "Edit", "No editor is configured for '" + entry.getName() + "'.",
                                     "Add an editor for this file name in the Preferences, Editors.",
                                     false, context);
            return;
        }
        // resolveEntry turns the entry into a Path of the file system given to execute.
        launch((ResolvedCommand) commands.get(0), fileSystem.resolveEntry(entry), environment, context);
    }

    /**
     * Runs the editor command on the file, with the file's path in place of the "file" placeholder; failures are
     * shown in an error dialog.
     */
    public static void launch(@NotNull ResolvedCommand command, @NotNull Path file, @NotNull ProcessSettings environment,
                              @NotNull PanelContext context) {
        Map<String, String> variables = new HashMap<>();
        // FILE_TYPE stores the path in the map, and expand looks up each placeholder through
        // variables::get, which gives null for names the map lacks.
        ExternalEditors.FILE_TYPE.putPath(file.toString(), variables);

        List<String> pieces;
        try {
            // expand throws IOException when the command or its parameters cannot be parsed, which
            // is reported below.
            pieces = Arrays.asList(command.expand(variables::get));
        } catch (IOException e) {
            LOG.error("Failed to parse editor command line:\ncommand: " + command.getCommand()
                      + "\nparameters: " + command.getParameters(), e);
            MessageDialogs.showError(null, "Edit", "Failed to parse the command of the editor.",
                                     "The command\n\n" + command.getCommand() + "\n" + command.getParameters()
                                     + "\n\ncould not be parsed. Details: " + e.getMessage(), false, context);
            // Nothing is launched after a parse failure.
            return;
        }

        // The joined string serves only the log and the error text; the process receives the
        // pieces as separate arguments.
        String commandLine = CharsetWriters.join(pieces);
        try {
            LOG.info("Edit: " + commandLine);
            ProcessLauncher launcher = new ProcessLauncher(pieces, environment);
            // The process runs in the file's directory, so relative paths in the command resolve
            // there.
            launcher.setWorkingDirectory(file.getParent());
            launcher.start();
        } catch (StreamException e) {
            // A failed start is logged and shown to the user; the caller is not told.
            LOG.error("Failed to launch editor", e);
            MessageDialogs.showError(null, "Edit", "Failed to launch the editor.",
                                     "The command\n\n" + commandLine + "\n\nfailed to execute. Details: "
                                     + e.getMessage(), false, context);
        }
    }
}
