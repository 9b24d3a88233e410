/*
 * Builds a shell with a View menu, an Edit menu offered only with a controller, and a three-column
 * tree, then fills the tree from a DirectoryNode scan of the profile's two directories. refresh()
 * queues the scan on the TaskQueue and posts showTree back through asyncExec. showTree rebuilds
 * every item, refills the two maps from nodes to items, reselects what was selected before, and
 * hands the new root to the ChangesThread. The window listens to the FileStateModel it gave that
 * thread, and each reported file updates its row on the UI thread. With a MainController, windows
 * are reused per profile and offer the file compare and the take.
 */
package nortania;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.miratra.nortania.MainController;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The directory-compare window of a {@link Profile}: the paired tree of both directories with each file's state
 * (equal, modified, left only, right only) and the line counts of its changes, which the compare thread fills in
 * the background. Double-clicking a modified file opens it in the file compare; "Refresh" scans anew.
 */
public final class ProfileWindow implements AppWindow, FileStateListener {

    private static final Logger log = LoggerFactory.getLogger("nortania.directory.window");

    private final Profile profile;
    @Nullable
    private final MainController controller;
    private final Shell shell;
    private final Tree tree;
    private final FileStateModel model = new FileStateModel();
    private final ChangesThread changesThread;
    /**
     * items holds only file rows and finds a row when the model reports a file; rows holds
     * directory and file rows and finds rows again when the selection is restored. showTree
     * rebuilds both.
     */
    private final Map<FileState, TreeItem> items = new HashMap<>();
    private final Map<CellValue, TreeItem> rows = new HashMap<>();
    private final CellRenderer<DirectoryNode> labels = new PathLabelProvider();
    private final FileLockTracker tracker = new FileLockTracker();
    private final JobRunner jobRunner;
    private final TaskQueue taskQueue = new TaskQueue();
    /**
     * Stays null until the first scan is shown; until then take() does nothing.
     */
    @Nullable
    private DirectoryNode root;

    private ProfileWindow(@NotNull Profile profile, @Nullable MainController controller, @NotNull Display display) {
        this.profile = profile;
        this.controller = controller;
        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText(profile.getProfileName());
        shell.setLayout(new FillLayout());

        final Menu bar = new Menu(shell, SWT.BAR);
        final MenuItem refreshItem = new MenuItem(addMenu(bar, "&View"), SWT.PUSH);
        refreshItem.setText("&Refresh");
        refreshItem.addListener(SWT.Selection, event -> refresh());
        // The take items exist only with a controller, because take() reads the controller's
        // update state.
        if (controller != null) {
            final Menu edit = addMenu(bar, "&Edit");
            addTakeItem(edit, "Take &Left to Right", true);
            addTakeItem(edit, "Take Right to Le&ft", false);
        }
        shell.setMenuBar(bar);
        jobRunner = new JobRunner(shell);

        tree = new Tree(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        tree.setHeaderVisible(true);
        addColumn("Name", 320);
        addColumn("State", 110);
        addColumn("Changes", 140);
        // DefaultSelection fires on a double-click or Enter; only file rows react, and directory
        // rows are ignored.
        tree.addListener(SWT.DefaultSelection, event -> {
            if (event.item != null && event.item.getData() instanceof FileState) {
                openFile((FileState) event.item.getData());
            }
        });

        model.addListener(this);
        final ComparisonProject project = new ComparisonProject(profile.getLeftPath(), profile.getRightPath(), true);
        changesThread = new ChangesThread(tracker, model, project);
        // The listener is removed on dispose so the model stops calling into a closed window.
        shell.addListener(SWT.Dispose, event -> model.removeListener(this));
        shell.setSize(640, 480);
    }

    /**
     * Adds a drop-down menu with the title to the menu bar, as the File Manager's menus are.
     */
    private Menu addMenu(Menu bar, String title) {
        final MenuItem header = new MenuItem(bar, SWT.CASCADE);
        header.setText(title);
        final Menu menu = new Menu(shell, SWT.DROP_DOWN);
        header.setMenu(menu);
        return menu;
    }

    private void addTakeItem(Menu menu, String text, boolean leftToRight) {
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, event -> take(leftToRight));
    }

    /**
     * Takes the selected directory (or the file's directory, or the roots) in the direction.
     */
    private void take(boolean leftToRight) {
        if (root == null || controller == null) {
            return;
        }
        DirectoryNode node = root;
        final TreeItem[] selection = tree.getSelection();
        // Only a single selection narrows the take: a directory row takes that directory and a
        // file row takes its parent. No selection or several selected rows take the whole root.
        if (selection.length == 1) {
            final Object data = selection[0].getData();
            if (data instanceof DirectoryNode) {
                node = (DirectoryNode) data;
            } else if (data instanceof FileState) {
                node = ((FileState) data).getParent();
            }
        }
        // The window may close before the take finishes, so the refresh after it runs only while
        // the shell still exists.
        final TaskContext taskContext = new TaskContext(shell.getDisplay(), () -> {
            if (!shell.isDisposed()) {
                refresh();
            }
        });
        new TakeDirectoryCommand(this, taskContext, (SyncOptions) controller.getUpdateState()).run(node, leftToRight);
    }

    /**
     * Returns what a take needs of this compare: the file locks and the model.
     */
    @NotNull
    SyncSpec getSyncSpec() {
        return new SyncSpec(tracker, model);
    }

    @NotNull
    JobRunner getJobRunner() {
        return jobRunner;
    }

    private void addColumn(String text, int width) {
        final TreeColumn column = new TreeColumn(tree, SWT.LEFT);
        column.setText(text);
        column.setWidth(width);
    }

    /**
     * Opens the window of the profile on the UI thread's display.
     */
    @NotNull
    public static ProfileWindow open(@NotNull Profile profile) {
        // Without a controller the window is neither reused nor registered, and double-clicks and
        // the take do nothing.
        return open(profile, null);
    }

    /**
     * Opens the window of the profile. With a controller, a window the program already has open for the profile
     * is brought to front instead, a new window is registered with the program's windows ({@link FileManager}),
     * modified files open in the file compare, and the take is offered.
     */
    @NotNull
    public static ProfileWindow open(@NotNull Profile profile, @Nullable MainController controller) {
        if (controller != null) {
            // Matching uses Profile.equals, which compares the name, both paths and the options
            // id; a window whose shell is disposed is never reused.
            for (AppWindow open : controller.getMainWindow().getWindows()) {
                if (open instanceof ProfileWindow && ((ProfileWindow) open).profile.equals(profile)
                        && !open.getShell().isDisposed()) {
                    open.getShell().setMinimized(false);
                    open.getShell().forceActive();
                    return (ProfileWindow) open;
                }
            }
        }
        final ProfileWindow window = new ProfileWindow(profile, controller, Display.getCurrent());
        if (controller != null) {
            controller.getMainWindow().register(window);
        }
        // The shell opens before the first scan, so the window shows empty while the scan runs.
        window.shell.open();
        window.refresh();
        return window;
    }

    @NotNull
    public Profile getProfile() {
        return profile;
    }

    @NotNull
    @Override
    public Shell getShell() {
        return shell;
    }

    /**
     * Scans both directories in the background and shows the new tree.
     */
    public void refresh() {
        final Display display = shell.getDisplay();
        // Only the scan runs in the queued task; every widget access is posted back with
        // asyncExec.
        taskQueue.add(() -> {
            try {
                final DirectoryNode root = DirectoryNode.scan(profile.getLeftPath(), profile.getRightPath(), new FileStateModel());
                // showTree checks for disposal itself, since the window may close during the scan.
                display.asyncExec(() -> showTree(root));
            } catch (IOException ex) {
                // On failure the old tree stays as it was; the error is logged and shown only if
                // the shell is still alive.
                log.warn("Scanning " + profile.getProfileName() + " failed.", ex);
                display.asyncExec(() -> {
                    if (!shell.isDisposed()) {
                        ErrorDialogs.show(ex, shell);
                    }
                });
            }
        });
    }

    private void showTree(DirectoryNode root) {
        if (shell.isDisposed()) {
            return;
        }
        // The selection is saved as ResolvedNodes before removeAll disposes the items. Each one is
        // later resolved against the new root and looked up in rows, so nodes missing after the
        // rescan are dropped.
        final List<ResolvedNode> selected = new ArrayList<>();
        for (TreeItem item : tree.getSelection()) {
            final Object data = item.getData();
            if (data instanceof DirectoryNode) {
                selected.add(ResolvedNode.of((DirectoryNode) data));
            } else if (data instanceof FileState) {
                selected.add(ResolvedNode.of((FileState) data));
            }
        }
        // Redraw stays off while the whole tree is rebuilt; the finally block turns it back on
        // even if filling throws.
        tree.setRedraw(false);
        try {
            tree.removeAll();
            items.clear();
            rows.clear();
            // The root is set before filling, and take() starts from it.
            this.root = root;
            fill(root, null);
            // select again what was selected in the tree before
            final List<TreeItem> reselected = new ArrayList<>();
            for (ResolvedNode resolvedNode : selected) {
                final TreeItem item = rows.get(labels.resolveNode(root, resolvedNode));
                if (item != null) {
                    reselected.add(item);
                }
            }
            tree.setSelection(reselected.toArray(new TreeItem[0]));
        } finally {
            tree.setRedraw(true);
        }
        tree.showSelection();
        // The changes thread gets the root only after the tree shows it; change counts then arrive
        // later through onFileAdded.
        changesThread.setRoot(root, true);
    }

    private void fill(DirectoryNode node, @Nullable TreeItem parentItem) {
        // At each level the subdirectories come first, each filled recursively, and then the
        // files; the recursion depth equals the directory nesting depth.
        for (DirectoryNode child : node.getChildren()) {
            final TreeItem item = parentItem == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parentItem, SWT.NONE);
            // the parent opens before its subfolders do: GTK opens no item below a closed one
            if (parentItem != null) {
                parentItem.setExpanded(true);
            }
            final CellWriter writer = new CellWriter();
            // A directory's label comes from PathLabelProvider, while file rows show their file
            // name in updateItem.
            labels.writePathText(child, ResolvedNode.of(child), writer);
            item.setText(0, writer.getText());
            item.setData(child);
            rows.put(child, item);
            fill(child, item);
            // Each directory is expanded after its children are added, so the whole tree starts
            // open.
            item.setExpanded(true);
        }
        for (FileState state : node.getFiles()) {
            final TreeItem item = parentItem == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parentItem, SWT.NONE);
            item.setData(state);
            items.put(state, item);
            rows.put(state, item);
            // File rows get their cells from updateItem, the same code that later reports use.
            updateItem(state, item);
        }
    }

    private void updateItem(FileState state, TreeItem item) {
        item.setText(0, state.getFileName());
        item.setText(1, getStatusText(state));
        final ChangeCounts changes = state.getChangeInfo();
        // The Changes column stays empty until the state has change counts.
        item.setText(2, changes == null ? "" : getChangesText(state, changes));
        // A null color, as for equal files, resets the row to the default foreground.
        final Color color = getColor(state.getStatus());
        item.setForeground(color);
    }

    private Color getColor(FileStatus status) {
        switch (status) {
            case MODIFIED:
                return shell.getDisplay().getSystemColor(SWT.COLOR_RED);
            case LEFT_ONLY:
            case RIGHT_ONLY:
                return shell.getDisplay().getSystemColor(SWT.COLOR_BLUE);
            default:
                // UNCHANGED and any other status keep the default color.
                return null;
        }
    }

    private static String getStatusText(FileState state) {
        switch (state.getStatus()) {
            case UNCHANGED:
                return "equal";
            case MODIFIED:
                return state.getContentKind() == ContentKind.BINARY ? "modified (binary)" : "modified";
            case LEFT_ONLY:
                return "left only";
            case RIGHT_ONLY:
                return "right only";
            default:
                // Any status not listed shows an empty State cell.
                return "";
        }
    }

    private static String getChangesText(FileState state, ChangeCounts changes) {
        // A file that differs only in its line ends shows this text instead of counts.
        if (state.isSameExceptEol()) {
            return "line ends only";
        }
        // For example, 2 deleted, 5 inserted and 1 changed lines give "-2 +5 ~1".
        return "-" + changes.getDeleted() + " +" + changes.getInserted() + " ~" + changes.getChanged();
    }

    private void openFile(FileState state) {
        // Only modified files open, and only with a controller; equal and one-sided files do
        // nothing.
        if (controller == null || state.getStatus() != FileStatus.MODIFIED) {
            return;
        }
        // Both sides use the detected charset and keep their own line ends.
        final PathOptions options = PathOptions.defaults();
        controller.runSync(state.getLeftPath(), options, state.getRightPath(), options, null, PanelDefaults.NONE);
    }

    @Override
    public void onFileAdded(@NotNull FileState state, boolean changed, boolean isDirectory) {
        if (shell.isDisposed()) {
            return;
        }
        // The row is touched only inside asyncExec, so the update runs on the UI thread whichever
        // thread calls this. items is read when the task runs, so a state whose row a rebuild
        // removed finds no row or a disposed one and is skipped.
        shell.getDisplay().asyncExec(() -> {
            final TreeItem item = items.get(state);
            if (item != null && !item.isDisposed()) {
                updateItem(state, item);
            }
        });
    }

    /**
     * Idle notifications need no action in this window.
     */
    @Override
    public void onIdle() {
    }
}
