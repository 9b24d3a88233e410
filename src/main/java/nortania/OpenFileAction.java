/*
 * Opens the entry selected in a folder comparison. Directories and symlinked directories are
 * navigated into. A local file is entered as an archive when possible, and otherwise launched with
 * the external tool matched to its name. The two factories build the same class and differ only in
 * gotoParent. With it set, entries that are not directories stay eligible, a file that is not an
 * archive is left alone, and warning titles read "Goto Directory". Symlink resolution and command
 * launch are handed to the dialogs queue, the operation runner and the FileInfo executor rather
 * than run inline.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import com.miratra.encoding.io.CharsetWriters;
import com.miratra.process.io.ProcessRunner;
import com.miratra.encoding.io.StreamException;
import org.jetbrains.annotations.NotNull;

/**
 * File manager action.
 */
public final class OpenFileAction extends AbstractFileOperation
{
	/**
	 * Logger shared by all instances. It records each invoked command line and any parse or launch
	 * failure.
	 */
	private static final Logger LOG = LoggerFactory.getLogger("filemanager.open");

	public static Action createOpen(final ToolsStore toolRegistry, final ArchiveOpener fileTypes, final FolderComparison comparison, final MainPage dialogs, final FileInfo executor)
	{
		return new OpenFileAction(false, toolRegistry, fileTypes, comparison, dialogs, executor);
	}

	public static Action createGotoParent(final ToolsStore toolRegistry, final ArchiveOpener fileTypes, final FolderComparison comparison, final MainPage dialogs, final FileInfo executor)
	{
		return new OpenFileAction(true, toolRegistry, fileTypes, comparison, dialogs, executor);
	}

	private final boolean gotoParent;
	private final ToolsStore toolRegistry;
    private final MainPage dialogs;
    private final FileInfo executor;
    private final ArchiveOpener fileTypes;

	/**
	 * init runs last, after every field has been assigned.
	 */
	private OpenFileAction(
        final boolean gotoParent, @NotNull final ToolsStore toolRegistry, final ArchiveOpener fileTypes, final FolderComparison comparison, final MainPage dialogs, final FileInfo executor)
	{
		super(comparison);
		this.gotoParent = gotoParent;
		this.toolRegistry = toolRegistry;
        this.dialogs = dialogs;
        this.executor = executor;
        this.fileTypes = fileTypes;
        init();
	}


    /**
     * Eligible only if the base check passes and a raw entry exists. After that, any current file
     * makes the action eligible; otherwise only goto-parent instances or directory entries
     * qualify. Example: a plain file with no current file is eligible for createGotoParent but not
     * for createOpen.
     */
    @Override
	protected boolean checkEligible(@NotNull final FolderComparison comparison)
	{
		if (!super.checkEligible(comparison))
			return false;
		FileEntry2 entry = comparison.getRawDiff();
		if (entry == null)
			return false;
        if (comparison.getCurrentFile() != null) return true;
		return gotoParent || entry.isDirectory();
	}

	/**
	 * Returns quietly when there is no raw entry. It branches first on the entry kind and then on
	 * the folder type. A file in a folder that is not a LocalFileSystem leads to no action.
	 */
	protected void openEntry(@NotNull final FolderComparison comparison)
	{
		final FileEntry2 entry = comparison.getRawDiff();
		if (entry == null)
			return;

		final ArchiveItem item = comparison.getCurrentState();
		final Browser browser = comparison.getCurrent();
		final PanelContext panelContext = dialogs.getPanelContext();

		if (entry.isDirectory()) {
            // A parent link moves to the item's parent. When getParent is null, nothing happens.
            if (entry.isParentLink()) {
                ArchiveItem parentItem = item.getParent();
                if (parentItem != null)
                    browser.navigateTo(parentItem);
            } else if (entry.isSymlink() && item instanceof LocalFileSystem) {
                final LocalFileSystem localFs = (LocalFileSystem) item;
                // toRealPath is called inside a task queued on dialogs. On success, the navigation
                // is passed back through AppContext2.runOn.
                dialogs.queueTask(() -> {
                    Path localPath = localFs.resolveEntry(entry);
                    final Path target;
                    try {
                        target = localPath.toRealPath();
                    } catch (final IOException e) {
                        // On failure, the warning names the entry and gives the exception message,
                        // and no navigation takes place.
                        MessageDialogs.showWarning(null, gotoParent ? "Goto Directory" : "Open", "Failed to resolve symlink '" + entry.getName() + "'.", e.getMessage(), false, panelContext);
                        return;
                    }
                    final Path targetPath = localPath.resolveSibling(target).normalize();
                    AppContext2.runOn(() -> browser.navigateTo(LocalFileSystem.fromPath(targetPath)), dialogs);
                });
            } else if (entry.isSymlink() && item instanceof SftpFolder) {
                final SftpFolder remote = (SftpFolder) item;
                // The remote link is resolved through enterDirectory inside a "Resolve Link"
                // operation. The lambda returns a callback that selects the resolved folder, or
                // null after showing the warning.
                dialogs.runOperationIn("Resolve Link", browser, (monitor, operation) -> {
                    try {
                        final SftpFolder resolved = remote.enterDirectory(entry);
                        return (uiContext) -> browser.select(resolved, true);
                    } catch (final IOException e) {
                        MessageDialogs.showWarning(null, gotoParent ? "Goto Directory" : "Open", "Failed to resolve symlink '" + entry.getName() + "'.", e.getMessage(), false, panelContext);
                        return null;
                    }
                });
            } else {
                // A plain directory is entered through the folder's own forEntry.
                browser.navigateTo(item.forEntry(entry));
            }
		} else if (item instanceof LocalFileSystem) {
            final LocalFileSystem localFs = (LocalFileSystem) item;
            final Path path = localFs.resolveEntry(entry);
            // The archive check comes first. If openArchive returns a folder, the browser enters
            // it and no tool is run.
            final ArchiveItem itemArchive = fileTypes.openArchive(path, gotoParent);
            if (itemArchive != null)
            {
                browser.navigateTo(itemArchive);
                return;
            }
            else if (gotoParent)
            {
                return;
            }

            // The tool is chosen by the entry's name. If none matches, a dialog with only a close
            // button is shown.
            ResolvedCommand resolvedCommand = toolRegistry.findTool(entry.getName());
            if (resolvedCommand == null)
            {
                MessageDialog.create(null, "Open", "No tool found for the file '" + entry.getName() + "'.", "There was no tool available for that file.", false, panelContext).addButton(Messages.closeLabel());
                return;
            }
			// Expansion and launch run inside executor.execute, and their failures are reported
			// through log and dialog rather than thrown.
			executor.execute(() -> {
                // The map holds only the file path under ToolCommandAction.FILE. The expander
                // looks names up in it, so any other name yields null from HashMap.get.
                final HashMap variables = new HashMap();
                ToolCommandAction.FILE.putPath(path.toString(), variables);

                final Function expander = variables::get;
                final List args;
                try
                {
                    args = Arrays.asList(resolvedCommand.expand(expander));
                }
                catch (final IOException e)
                {
                    final String command = resolvedCommand.getCommand();
                    final String parameters = resolvedCommand.getParameters();
                    LOG.error("Failed to parse open command line:\n" +
                            "command: " + command + '\n' +
                            "parameters: " + parameters, e);
                    MessageDialogs.showError(null, "Open", "Failed to parse the command to open the file.", "The command\n\n" + command + '\n' + parameters + "\n\nCould not be parsed. Details: " + e.getMessage(), false, panelContext);
                    return;
                }

                // The joined text is used only for the log and the error message; the process
                // receives the argument list itself.
                final String commandText = CharsetWriters.join(args);
                try
                {
                    LOG.info("Invoking command: " + commandText);
                    final ProcessRunner process = new ProcessRunner(args, executor);
                    process.setWorkingDirectory(localFs.getRootPath());
                    process.start();
                }
                catch (final StreamException ex)
                {
                    LOG.error("Failed to open", ex);
                    MessageDialogs.showError(null, "Open", "Failed to open the file.", "The command\n\n" + commandText + "\n\nfailed to execute. Details: " + ex.getMessage(), false, panelContext);
                }
			});
        }
	}

    /**
     * Casts to FolderComparison, so an argument of any other type throws ClassCastException.
     */
    @Override
    protected void execute(@NotNull Object o) {
        this.openEntry((FolderComparison) o);
    }

    /**
     * Same cast as execute, applied to the eligibility check.
     */
    @Override
    protected boolean isEligible(@NotNull Object o) {
        return this.checkEligible((FolderComparison) o);
    }
}
