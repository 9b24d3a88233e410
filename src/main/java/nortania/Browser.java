package nortania;

import java.io.FileNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.app.gui.theme.ThemeSupport;

/**
 * One pane of the File Manager: the path, the table of the entries of a folder and a status line. It lists the
 * folder off the UI thread, opens folders on Enter or double-click, and lists again when the program changes a file
 * in the folder.
 */
public final class Browser implements FileOperations.Listener {

    /**
     * False sorts before true, so the parent link comes first, then directories, then files,
     * whatever column is sorted.
     */
    private static final Comparator<FileEntry2> ENTRY_ORDER = Comparator
        .comparing((FileEntry2 entry) -> !entry.isParentLink())
        .thenComparing(entry -> !entry.isDirectory());
    /**
     * The last tie-break of every order, ignoring case.
     */
    private static final Comparator<FileEntry2> BY_NAME = Comparator.comparing(FileEntry2::getName,
        String.CASE_INSENSITIVE_ORDER);

    private final boolean left;
    private final FileIconCache iconCache;
    private final AppServices services;
    final ConnectionHelper connections;
    private final ObservableFlag showHidden;
    private final ViewContext.Host application;
    private final ViewSettings viewOptions;
    private final List<Runnable> activationListeners = new ArrayList<>();
    private final List<Runnable> selectionListeners = new ArrayList<>();
    private final List<FileEntry2> shownEntries = new ArrayList<>();
    private final History history = new History();

    private PathTextView pathView;
    private Table table;
    private Label statusLabel;
    private ContextMenu contextMenu;
    @Nullable
    private FolderComparison comparison;
    private Composite pathBar;
    private ProcessSettings executor = BackgroundExecutor.INSTANCE;
    @Nullable
    private ArchiveItem folder;

    /** The last local folder shown; the home folder before one was shown. */
    @NotNull
    private LocalFileSystem lastLocalFolder = LocalFileSystem.fromPath(Path.of(System.getProperty("user.home")));
    private List<FileEntry2> entries = new ArrayList<>();
    private boolean busy;
    /**
     * Raised by each load; a listing whose number is no longer current is dropped.
     */
    private int loadCount;
    /**
     * Set while a refresh is scheduled, so a burst of file changes lists the folder once.
     */
    private boolean refreshPending;
    /** The row Toggle Selection works on: the one last clicked or moved to. */
    private int cursor = -1;
    @NotNull
    private Column sorting = new Column("Name", false);

    /**
     * @param left whether this is the left pane
     * @param showHidden whether hidden entries are shown
     * @param application gives the date format of the Modified column
     * @param viewOptions how entries are shown
     */
    public Browser(boolean left, @NotNull FileIconCache iconCache, @NotNull AppServices services,
                   @NotNull ConnectionHelper connections, @NotNull ObservableFlag showHidden,
                   @NotNull ViewContext.Host application, @NotNull ViewSettings viewOptions) {
        this.left = left;
        this.iconCache = iconCache;
        this.services = services;
        this.connections = connections;
        this.showHidden = showHidden;
        this.application = application;
        this.viewOptions = viewOptions;
        showHidden.addListener(this::updateAppearance);
    }

    /**
     * Creates the path, the table and the status line in the parent.
     *
     * @return the grid of the pane, for the parent's layout
     */
    @NotNull
    public LayoutBuilder createControls(@NotNull Composite parent) {
        // the clickable path, the menu of the saved SFTP connections, and the back/forward buttons that init adds
        pathBar = new Composite(parent, SWT.NONE);
        // Path, SFTP button, and the back/forward toolbar that init adds.
        GridLayout pathBarLayout = new GridLayout(3, false);
        pathBarLayout.marginWidth = 0;
        pathBarLayout.marginHeight = 0;
        pathBar.setLayout(pathBarLayout);
        pathView = new PathTextView(pathBar) {
            @Override
            protected void onLinkClicked(@NotNull ArchiveItem item) {
                navigateTo(item);
            }

            @Override
            protected void onActivated() {
                fireActivated();
            }
        };
        pathView.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        PopupButton connectionsButton = new PopupButton("SFTP");
        connectionsButton.setMenuFiller(this::fillConnectionsMenu);
        connectionsButton.createButton(pathBar);
        // SWT refuses subclasses unless checkSubclass is overridden; the subclass is needed for
        // computeSize.
        table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER) {
            @Override
            protected void checkSubclass() {
            }

            /** At least 25 rows high, so the window opens with room for a folder's entries. */
            @Override
            public Point computeSize(int wHint, int hHint, boolean changed) {
                Point size = super.computeSize(wHint, hHint, changed);
                // With a 24-pixel header and 20-pixel rows, at least 24 + 25 * 20 = 524 pixels.
                size.y = Math.max(size.y, getHeaderHeight() + 25 * getItemHeight());
                return size;
            }
        };
        table.setHeaderVisible(true);
        addColumn("Name", "Name", SWT.LEFT, 240);
        // Width 0 hides the column until fillTable widens it for the separate extension option.
        addColumn("Ext", "Extension", SWT.LEFT, 0);
        addColumn("Size", "Size", SWT.RIGHT, 90);
        addColumn("Modified", "Time", SWT.LEFT, 140);
        // the mode string each entry is listed with (LocalFileSystem's permissions or DOS attributes, SFTP's mode)
        addColumn(Platform.isWindows() ? "Attributes" : "Permissions", "Mode", SWT.LEFT, 90);
        statusLabel = new Label(parent, SWT.NONE);

        table.addListener(SWT.FocusIn, event -> fireActivated());
        table.addListener(SWT.Selection, event -> {
            // Only an event that names a row moves the cursor.
            if (event.item != null) {
                cursor = table.indexOf((TableItem) event.item);
            }
            fireSelectionChanged();
        });
        table.addListener(SWT.DefaultSelection, event -> openSelectedEntry());
        table.addListener(SWT.KeyDown, event -> {
            // Backspace lists the parent, with the focus kept in the pane.
            if (event.keyCode == SWT.BS && folder != null && folder.hasParent()) {
                select(folder.getParent(), true);
            } else if ((event.stateMask & SWT.MODIFIER_MASK) == SWT.SHIFT) {
                // a favorite named like "X Name" is opened with Shift+X
                for (Favorite favorite : services.getSynchronizer().getFavorites().getFavorites()) {
                    KeyFilter shortcut = FavoritesStore.parseMnemonic(favorite).second;
                    if (shortcut != null && shortcut.matches(event)) {
                        // The keystroke is consumed so the table does not act on it as well.
                        event.doit = false;
                        navigate(favorite.getPath(), true);
                        return;
                    }
                }
            }
        });
        table.addListener(SWT.MenuDetect, event -> showContextMenu(event.x, event.y));

        LayoutBuilder builder = new LayoutBuilder(parent);
        int column = builder.addFillColumn();
        builder.addControlWithFlags(pathBar, builder.addRow(), column, true, false, true, false);
        builder.addControl(table, builder.addFillRow(), column);
        builder.addControlWithFlags(statusLabel, builder.addRow(), column, true, false, true, false);
        return builder;
    }

    /**
     * Connects the pane to its window and lists the folder it showed last.
     */
    public void init(@NotNull ContextMenu contextMenu, @NotNull MainPage page, @NotNull ViewContext context) {
        this.contextMenu = contextMenu;
        // Until init runs, listings go to BackgroundExecutor.INSTANCE.
        this.executor = context.getFileInfo();
        FileDropHandler.register(new ResultsTable(table, shownEntries), this, page, context);
        // back and forward through this pane's history; a right-click lists the history
        Toolbars.create(List.of(BackHistoryMenu.create(this, comparison), ForwardHistoryMenu.create(this, comparison)),
                        context.getRegistry(), pathBar);
        pathBar.layout();
        SessionSettings settings = services.getSettings();
        Path lastDir = (left ? settings.getLeftDir() : settings.getRightDir()).getLastDir();
        // Without a remembered folder the pane starts in the home directory.
        Path start = lastDir != null ? lastDir : FileSystems.getDefault().getPath(System.getProperty("user.home"));
        select(LocalFileSystem.fromPath(start), false);
    }

    @NotNull
    public Control getControl() {
        return table;
    }

    /**
     * @return the context of the dialogs opened for this pane
     */
    @NotNull
    public PanelContext getShell() {
        return new PanelContext(table.getShell());
    }

    public void setFocus() {
        table.setFocus();
    }

    /**
     * Shows the entries again after the view options changed.
     */
    public void updateAppearance() {
        if (table != null && !table.isDisposed()) {
            fillTable(getSelectedNames(), getSelectedEntry());
        }
    }

    /**
     * Lists the folder again, keeping the selection.
     */
    public void refresh() {
        if (folder == null || table == null || table.isDisposed()) {
            return;
        }
        FileEntry2 focused = getSelectedEntry();
        // The parent link is skipped: the pending path is an entry's name, which ".." is not.
        if (focused != null && !focused.isParentLink()) {
            folder.setPendingPath(focused.getName());
        }
        load(folder, getSelectedNames(), false, null);
    }

    /**
     * Lists a folder in this pane; the folder selects the entry set with {@link ArchiveItem#setPendingPath}.
     *
     * @param focus whether the pane gets the focus
     */
    public void select(@NotNull ArchiveItem folder, boolean focus) {
        // An empty set: selections are not carried into another folder.
        load(folder, new HashSet<>(), focus, null);
    }

    /**
     * Lists a folder like {@link #select(ArchiveItem, boolean)}, then runs the task once the listing is shown (not
     * when the folder can't be read).
     */
    public void select(@NotNull ArchiveItem folder, @NotNull Runnable shown) {
        load(folder, new HashSet<>(), false, shown);
    }

    /**
     * Makes this pane the current one and opens the path menu for it: the drives with their free space, the
     * favorites and the opposite directory ("Drive+Favorites"; "Change Left/Right Path").
     */
    public void changeDrive() {
        setFocus();
        fireActivated();
        if (contextMenu != null) {
            contextMenu.getMenuModel().getAction(PathMenuKeys.PATH_MENU).perform();
        }
    }

    /**
     * Shows a folder the user chose; it goes into the back/forward history.
     */
    public void navigateTo(@NotNull ArchiveItem target) {
        select(target, true);
    }

    /**
     * Shows the local folder the user chose, like {@link #navigateTo(ArchiveItem)}.
     *
     * @param focus whether the pane gets the focus
     */
    public void navigate(@NotNull Path path, boolean focus) {
        select(LocalFileSystem.fromPath(path), focus);
    }

    /**
     * Shows the local folder that holds the file or directory, with it selected (the Find dialog's "Reveal").
     *
     * @param focus whether the pane gets the focus
     */
    public void openPath(@NotNull Path path, boolean focus) {
        Path parent = path.getParent();
        if (parent == null) {
            navigate(path, focus);
            return;
        }
        LocalFileSystem parentFolder = LocalFileSystem.fromPath(parent);
        parentFolder.setPendingPath(path.getFileName().toString());
        select(parentFolder, focus);
    }

    /**
     * @return the local folder shown, or, while an archive or SFTP folder is shown, the last local one
     */
    @NotNull
    public LocalFileSystem getLocalFileSystem() {
        return folder instanceof LocalFileSystem ? (LocalFileSystem) folder : lastLocalFolder;
    }

    @NotNull
    public History getHistory() {
        return history;
    }

    /**
     * Remembers the current sorting: for the folder if it has its own, else as the default.
     */
    public void markFlagged() {
        if (folder != null) {
            services.getSynchronizer().getSortings().setSorting(folder, Collections.singletonList(sorting));
        }
    }

    /**
     * Switches the folder between a sorting of its own (the current one) and the default sorting.
     */
    public void clearFlagged() {
        if (folder == null) {
            return;
        }
        // Only a non-empty result changes the sorting shown.
        List<?> fallback = services.getSynchronizer().getSortings().takeSorting(folder,
            Collections.singletonList(sorting));
        if (fallback != null && !fallback.isEmpty()) {
            setSorting((Column) fallback.get(0));
        }
    }

    public void addActivationListener(@NotNull Runnable listener) {
        activationListeners.add(listener);
    }

    public void addSelectionListener(@NotNull Runnable listener) {
        selectionListeners.add(listener);
    }

    /**
     * Connects the comparison of the window; while it is read-only, entries are not opened.
     */
    public void setComparison(@NotNull FolderComparison comparison) {
        this.comparison = comparison;
    }

    /**
     * @return whether the folder is being listed
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * @return the folder shown (the one being listed while busy)
     */
    public ArchiveItem getFileSystem() {
        return folder;
    }

    /**
     * @return the entry with the focus, or null
     */
    @Nullable
    public FileEntry2 getSelectedEntry() {
        int index = table != null && !table.isDisposed() ? table.getSelectionIndex() : -1;
        // Row indices equal indices into shownEntries, because fillTable adds one row per shown
        // entry in order.
        return index >= 0 && index < shownEntries.size() ? shownEntries.get(index) : null;
    }

    /**
     * @return the selected entries, without the parent link
     */
    @NotNull
    public Set<FileEntry2> getDifferences() {
        Set<FileEntry2> selected = new HashSet<>();
        if (table == null || table.isDisposed()) {
            return selected;
        }
        for (int index : table.getSelectionIndices()) {
            FileEntry2 entry = shownEntries.get(index);
            if (!entry.isParentLink()) {
                selected.add(entry);
            }
        }
        return selected;
    }

    /**
     * Adds the shown entries, without the parent link, to the set.
     *
     * @return the set
     */
    @NotNull
    public Set<FileEntry2> collectEntries(@NotNull Set<FileEntry2> result) {
        for (FileEntry2 entry : shownEntries) {
            if (!entry.isParentLink()) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Selects exactly these entries.
     */
    public void setEntries(@NotNull Collection<FileEntry2> selection) {
        table.deselectAll();
        for (int i = 0; i < shownEntries.size(); i++) {
            if (selection.contains(shownEntries.get(i))) {
                table.select(i);
            }
        }
        fireSelectionChanged();
    }

    /**
     * Selects or deselects the entries whose names match the pattern; several patterns are separated by ';'.
     */
    public void applyPattern(@NotNull String pattern, boolean selecting) {
        List<Predicate<String>> tests = new ArrayList<>();
        // Blank parts are skipped: "*.txt; ;*.md" gives two tests; an all-blank pattern changes
        // nothing.
        for (String part : pattern.split(";")) {
            if (!part.trim().isEmpty()) {
                tests.add(Patterns.toPredicate(part.trim()));
            }
        }
        for (int i = 0; i < shownEntries.size(); i++) {
            FileEntry2 entry = shownEntries.get(i);
            if (entry.isParentLink() || tests.stream().noneMatch(test -> test.test(entry.getName()))) {
                continue;
            }
            if (selecting) {
                table.select(i);
            } else {
                table.deselect(i);
            }
        }
        fireSelectionChanged();
    }

    /**
     * Selects the entries that were not selected and deselects the others; the parent link stays unselected.
     */
    public void invertSelection() {
        for (int i = 0; i < shownEntries.size(); i++) {
            // Selected rows and the parent link are deselected; everything else is selected.
            if (shownEntries.get(i).isParentLink() || table.isSelected(i)) {
                table.deselect(i);
            } else {
                table.select(i);
            }
        }
        fireSelectionChanged();
    }

    /**
     * Selects or deselects the entry with the cursor (not the parent link) and moves the cursor to the next entry.
     */
    public void toggleSelection() {
        // A cursor out of range, such as after a listing shrank, falls back to the focused row.
        int index = cursor >= 0 && cursor < shownEntries.size() ? cursor : table.getSelectionIndex();
        if (index < 0) {
            return;
        }
        if (!shownEntries.get(index).isParentLink()) {
            if (table.isSelected(index)) {
                table.deselect(index);
            } else {
                table.select(index);
            }
        }
        // The cursor stops at the last row: with 5 entries, index 4 stays 4.
        cursor = Math.min(index + 1, shownEntries.size() - 1);
        table.showItem(table.getItem(cursor));
        fireSelectionChanged();
    }

    public void selectAll() {
        table.selectAll();
        // selectAll also selects the parent link, so it is deselected again.
        for (int i = 0; i < shownEntries.size(); i++) {
            if (shownEntries.get(i).isParentLink()) {
                table.deselect(i);
            }
        }
        fireSelectionChanged();
    }

    public void deselectAll() {
        table.deselectAll();
        fireSelectionChanged();
    }

    /**
     * Lists the folder again when the program changed a file in it.
     */
    @Override
    public void pathChanged(@NotNull Path path) {
        if (table == null || table.isDisposed()) {
            return;
        }
        // Changes may be reported from any thread; fields and the table are only touched on the UI
        // thread.
        table.getDisplay().asyncExec(() -> {
            if (refreshPending || !(folder instanceof LocalFileSystem) || table.isDisposed()) {
                return;
            }
            Path root = folder.requireRoot();
            // Only the folder itself or a direct child counts; changes deeper down are ignored.
            if (root.equals(path.getParent()) || root.equals(path)) {
                refreshPending = true;
                // Changes within 200 ms are merged into one refresh.
                table.getDisplay().timerExec(200, () -> {
                    refreshPending = false;
                    refresh();
                });
            }
        });
    }

    private void load(@NotNull ArchiveItem target, @NotNull Set<String> selectedNames, boolean focus,
                      @Nullable Runnable shown) {
        if (table.isDisposed()) {
            // the window closed while an operation that lists the folder again ran
            return;
        }
        // Taken before the listing starts, so only the newest request is shown when several
        // overlap.
        int request = ++loadCount;
        boolean first = folder == null;
        // Set before the read so folder is never null once a load began.
        if (first) {
            // the first folder counts as shown while it is read, so the window always has one
            folder = target;
        }
        busy = true;
        statusLabel.setText("Reading" + Messages.ellipsis);
        fireSelectionChanged();
        // scanTree runs off the UI thread; everything that touches the table goes back through
        // asyncExec.
        executor.execute(() -> {
            ArchiveListing listing = null;
            String error = null;
            try {
                listing = target.scanTree();
            } catch (FileNotFoundException e) {
                error = "Not found: " + target.getPathString();
            } catch (RuntimeException e) {
                error = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            ArchiveListing result = listing;
            String failure = error;
            if (table.isDisposed()) {
                return;
            }
            table.getDisplay().asyncExec(() -> {
                // A stale listing is dropped; busy stays true until the newest one arrives.
                if (table.isDisposed() || request != loadCount) {
                    return;
                }
                busy = false;
                if (result == null) {
                    statusLabel.setText(failure);
                    // An unreadable first folder falls back to its parent, and so on up until one
                    // is read or there is no parent.
                    if (first && target.getParent() != null) {
                        select(target.getParent(), focus);
                    } else {
                        fireSelectionChanged();
                    }
                    return;
                }
                showListing(target, result, selectedNames);
                if (focus) {
                    table.setFocus();
                }
                // Runs only after a successful listing.
                if (shown != null) {
                    shown.run();
                }
            });
        });
    }

    private void showListing(@NotNull ArchiveItem target, @NotNull ArchiveListing listing,
                             @NotNull Set<String> selectedNames) {
        // The old folder is told before folder is replaced.
        if (folder != null && !folder.equals(target)) {
            folder.switchTo(target);
        }
        folder = target;
        if (target instanceof LocalFileSystem) {
            lastLocalFolder = (LocalFileSystem) target;
        }
        history.visit(target);
        entries = new ArrayList<>(listing.getEntries());
        List<?> remembered = services.getSynchronizer().getSortings().getSorting(target);
        // With nothing remembered, the folder is sorted by name, ascending.
        sorting = remembered.isEmpty() ? new Column("Name", false) : (Column) remembered.get(0);
        // Sorted before fillTable, which shows entries in their current order.
        entries.sort(entryOrder());
        pathView.setPath(target);
        if (target instanceof LocalFileSystem) {
            SessionSettings settings = services.getSettings();
            (left ? settings.getLeftDir() : settings.getRightDir()).setLastDir(target.requireRoot());
        }
        fillTable(selectedNames, listing.getSelection());
        StringBuilder status = new StringBuilder();
        // The parent link is not counted: 12 entries with ".." show "11 entries". Hidden entries
        // are counted.
        status.append(entries.size() - (target.hasParent() ? 1 : 0)).append(" entries");
        // A negative free space means unknown, and none is shown.
        if (listing.getFreeSpace() >= 0) {
            status.append(", ").append(formatSize(listing.getFreeSpace(), true)).append(" free");
        }
        statusLabel.setText(status.toString());
        // Laid out again so the label fits its new text.
        statusLabel.getParent().layout(new Control[]{statusLabel});
        fireSelectionChanged();
    }

    private void fillTable(@NotNull Set<String> selectedNames, @Nullable FileEntry2 focused) {
        boolean hidden = showHidden.isEnabled();
        shownEntries.clear();
        for (FileEntry2 entry : entries) {
            // The parent link is always shown, even when hidden entries are not.
            if (hidden || !entry.isHidden() || entry.isParentLink()) {
                shownEntries.add(entry);
            }
        }
        TableColumn extension = table.getColumn(1);
        extension.setResizable(viewOptions.isShowExtensionSeparately());
        // Width 0 hides the column; otherwise 60 pixels times the display scale.
        extension.setWidth(viewOptions.isShowExtensionSeparately() ? 60 * CompositeMetrics.getScale(table) : 0);
        // Redraw is off while rows are rebuilt and always turned on again, even if filling fails.
        table.setRedraw(false);
        try {
            table.removeAll();
            int focusIndex = -1;
            for (int i = 0; i < shownEntries.size(); i++) {
                FileEntry2 entry = shownEntries.get(i);
                TableItem item = new TableItem(table, SWT.NONE);
                item.setText(new String[]{formatName(entry), formatExtension(entry), formatEntrySize(entry),
                                          formatModified(entry), entry.getContentType() != null ? entry.getContentType() : ""});
                if (entry.isHidden()) {
                    item.setForeground(ThemeSupport.theme.getColor("file.hidden"));
                }
                if (!entry.isDirectory()) {
                    FileIcon icon = iconCache.getIcon(entry.getName());
                    if (icon != null) {
                        item.setImage(icon.getImage());
                    }
                }
                if (selectedNames.contains(entry.getName())) {
                    table.select(i);
                }
                // Matched by name; the parent link never takes over the focus.
                if (focused != null ? entry.getName().equals(focused.getName()) && !entry.isParentLink() : false) {
                    focusIndex = i;
                }
            }
            // With nothing focused or selected, the first row, often the parent link, gets the
            // focus.
            if (focusIndex < 0 && table.getSelectionCount() == 0 && !shownEntries.isEmpty()) {
                focusIndex = 0;
            }
            if (focusIndex >= 0) {
                table.select(focusIndex);
                table.showItem(table.getItem(focusIndex));
            }
            // Ends at -1 when the folder shows no entries.
            cursor = focusIndex;
        } finally {
            table.setRedraw(true);
        }
    }

    private String formatName(@NotNull FileEntry2 entry) {
        if (entry.isParentLink()) {
            return "..";
        }
        if (entry.isDirectory()) {
            return viewOptions.isShowDirsInBrackets() ? "[" + entry.getName() + "]" : entry.getName();
        }
        int dot = entry.getName().lastIndexOf('.');
        // dot > 0 keeps names like ".bashrc" whole; "a.tar.gz" shows as "a.tar" with extension
        // "gz".
        return viewOptions.isShowExtensionSeparately() && dot > 0 ? entry.getName().substring(0, dot) : entry.getName();
    }

    /** The extension of a file, when the option shows it in a column of its own. */
    private String formatExtension(@NotNull FileEntry2 entry) {
        int dot = entry.getName().lastIndexOf('.');
        return viewOptions.isShowExtensionSeparately() && !entry.isDirectory() && dot > 0 ? entry.getName().substring(dot + 1) : "";
    }

    private String formatEntrySize(@NotNull FileEntry2 entry) {
        // a directory has a size once "Determine Directory Size" found it
        if (entry.getSize() < 0) {
            return "";
        }
        return formatSize(entry.getSize(), viewOptions.isShowCompactSize());
    }

    private static String formatSize(long size, boolean compact) {
        // Sizes under 1024 are shown in full; compact 1536 shows "1.5 KB". Beyond TB the value
        // stays in TB.
        if (!compact || size < 1024) {
            return NumberFormat.getIntegerInstance().format(size);
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // unit starts at -1, but size is at least 1024 here, so the loop runs once and unit is at
        // least 0.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format("%.1f %s", value, units[unit]);
    }

    private String formatModified(@NotNull FileEntry2 entry) {
        // A time of 0 or less means unknown and shows blank.
        return entry.getModified() > 0 ? application.getDateFormat().format(entry.getModified()) : "";
    }

    private Set<String> getSelectedNames() {
        Set<String> names = new HashSet<>();
        for (FileEntry2 entry : getDifferences()) {
            names.add(entry.getName());
        }
        return names;
    }

    private void openSelectedEntry() {
        FileEntry2 entry = getSelectedEntry();
        // Nothing opens while a listing runs or while the comparison is read-only.
        if (entry == null || folder == null || busy || comparison != null && comparison.isReadOnly()) {
            return;
        }
        if (entry.isParentLink()) {
            ArchiveItem parent = folder.getParent();
            if (parent != null) {
                select(parent, true);
            }
        } else if (entry.isDirectory()) {
            select(folder.forEntry(entry), true);
        } else if (contextMenu != null) {
            contextMenu.getMenuModel().getAction(ContextMenu.OPEN).perform();
        }
    }

    /**
     * The pane's menu of the saved SFTP connections: one entry a profile, a new connection, and the last local
     * folder while a remote or archive folder is shown.
     */
    private void fillConnectionsMenu(@NotNull MenuBuilder2 menu) {
        for (Object profile : connections.getEntries()) {
            menu.addItemWithoutDefault(new ApplyAction2(this, ((SftpProfile) profile).name, (SftpProfile) profile));
        }
        menu.markSeparatorNeeded();
        menu.addItemWithoutDefault(new NewProfileAction(this, Messages.withEllipsis("New Connection")));
        // Null while a local folder is shown, so the item gets no folder to open.
        Path local = folder instanceof LocalFileSystem ? null : lastLocalFolder.requireRoot();
        menu.addItemWithoutDefault(new OpenPathAction(this, lastLocalFolder.getPathString(), local));
    }

    private void showContextMenu(int x, int y) {
        if (contextMenu == null) {
            return;
        }
        fireActivated();
        Menu menu = new Menu(table.getShell(), SWT.POP_UP);
        contextMenu.createContextMenu().fillMenu(new MenuBuilder2(false, menu));
        menu.setLocation(x, y);
        menu.setVisible(true);
    }

    private void addColumn(@NotNull String name, @NotNull String sortKey, int alignment, int width) {
        TableColumn column = new TableColumn(table, alignment);
        column.setText(name);
        column.setWidth(width * CompositeMetrics.getScale(table));
        column.setData(sortKey);
        column.addListener(SWT.Selection, event -> {
            // Clicking the sorted column again flips its direction; another column starts
            // ascending.
            boolean descending = sortKey.equals(sorting.getName()) && !sorting.isDescending();
            setSorting(new Column(sortKey, descending));
            PathSortings sortings = services.getSynchronizer().getSortings();
            // The sorting is kept for the folder only when sortings are remembered automatically.
            if (folder != null && sortings.isRememberAutomatically()) {
                sortings.setSorting(folder, Collections.singletonList(sorting));
            }
        });
    }

    private void setSorting(@NotNull Column column) {
        sorting = column;
        if (table == null || table.isDisposed()) {
            return;
        }
        for (TableColumn tableColumn : table.getColumns()) {
            // Columns are matched by the sort key stored as their data, not by their title.
            if (column.getName().equals(tableColumn.getData())) {
                table.setSortColumn(tableColumn);
                table.setSortDirection(column.isDescending() ? SWT.DOWN : SWT.UP);
            }
        }
        entries.sort(entryOrder());
        fillTable(getSelectedNames(), getSelectedEntry());
    }

    @NotNull
    private Comparator<FileEntry2> entryOrder() {
        Comparator<FileEntry2> order;
        switch (sorting.getName()) {
            case "Extension":
                // Extensions are blank unless shown separately, so entries then fall through to
                // the name order.
                order = Comparator.comparing(this::formatExtension, String.CASE_INSENSITIVE_ORDER);
                break;
            case "Size":
                order = Comparator.comparingLong(FileEntry2::getSize);
                break;
            case "Mode":
                order = Comparator.comparing(entry -> String.valueOf(entry.getContentType()));
                break;
            case "Time":
            case "Modified":
                order = Comparator.comparingLong(FileEntry2::getModified);
                break;
            default:
                order = BY_NAME;
                break;
        }
        if (sorting.isDescending()) {
            // Only the column order is reversed; the grouping and the name tie-break stay as they
            // are.
            order = order.reversed();
        }
        return ENTRY_ORDER.thenComparing(order).thenComparing(BY_NAME);
    }

    private void fireActivated() {
        // A copy, so a listener may add listeners while they are run.
        for (Runnable listener : new ArrayList<>(activationListeners)) {
            listener.run();
        }
    }

    private void fireSelectionChanged() {
        for (Runnable listener : new ArrayList<>(selectionListeners)) {
            listener.run();
        }
    }
}
