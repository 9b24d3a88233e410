/*
 * Drag and drop for the file table while it shows a local file system. register wires this handler
 * as the drag source and drop target for rows and installs a separate handler for files dropped
 * from outside. On drag start, canDrop records the local file system in sourceDir, createDropData
 * turns the selected rows into paths, and getDragData converts them to strings for the file
 * transfer. During a hover, getDropOperation revalidates and keeps pendingDrop so that lingering
 * over a directory opens it. drop then shows a popup menu offering Move, Copy or Cancel. sourceDir
 * and pendingDrop carry state between these callbacks.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FileDropHandler implements DragSourceHandler, DropTargetProvider, TransferHandler {

    /**
     * Milliseconds of hovering over a directory before it opens during a drag; default 2000,
     * minimum 500, and applied without a restart.
     */
    static final AbstractIntegerOption OPEN_TIMEOUT_OPTION =
            new @IntegerOption(key = "fileManager.dnd.dirOpenTimeout", def = 2000, min = 500, needsRestart = false, desc = "This value defines how many ms one needs to hover over a directory until it is opened while dragging.") OpenTimeoutOption();

    private final Browser mainPanel;
    private final ResultsTable fileList;
    final MainPage dropSettings;
    private final Session2 context;

    /**
     * Set in canDrop and read by createDropData and getDragData; null when the table is not
     * showing a local file system, which makes both return empty data.
     */
    @Nullable
    private LocalFileSystem sourceDir;
    /**
     * Tracks the directory currently hovered; replaced on every getDropOperation call.
     */
    @Nullable
    private ExpiringPathWatch pendingDrop;

    public static void register(final @NotNull ResultsTable fileList,
                                final @NotNull Browser mainPanel,
                                final @NotNull MainPage dropSettings,
                                final @NotNull Session2 context) {
        final FileDropHandler handler = new FileDropHandler(mainPanel, fileList, dropSettings, context);
        new FileTableDragSupport(fileList, handler, 23, null, mainPanel);
        // Drops of external files go to ExternalFileDrop, while drags from this table go through
        // this handler.
        DropTargets.install(fileList.getTable(), FileTransfer.getInstance(), new ExternalFileDrop(mainPanel, dropSettings, context.getFileOperations()));
        DragSources.install(fileList, handler, true);
    }

    private FileDropHandler(final Browser mainPanel,
                            final ResultsTable fileList,
                            final MainPage dropSettings,
                            final Session2 context) {
        this.mainPanel = mainPanel;
        this.fileList = fileList;
        this.dropSettings = dropSettings;
        this.context = context;
    }

    @Override
    public boolean canDrop(final Table fileTableWidget,
                           final int eventItem) {
        final ArchiveItem archiveItem = mainPanel.getFileSystem();
        // The file system is captured here at drag start so the later payload callbacks resolve
        // paths against the same directory.
        sourceDir = (archiveItem instanceof LocalFileSystem) ? (LocalFileSystem) archiveItem : null;
        return eventItem == 0 && sourceDir != null;
    }

    @Override
    public @NotNull
    DragPayload createDropData(final List selectedItems,
                                @SuppressWarnings("unused") final int eventItem) {
        if (sourceDir == null) {
            return DragPayload.EMPTY;
        }

        final List<Path> sourcePaths = new ArrayList<>(selectedItems.size());
        // A single row that is not a file entry, or that is the parent link, empties the entire
        // payload instead of being skipped.
        for (final Object item : selectedItems) {
            if (!(item instanceof FileEntry2)) {
                return DragPayload.EMPTY;
            }
            final FileEntry2 fileItem = (FileEntry2) item;
            if (fileItem.isParentLink()) {
                return DragPayload.EMPTY;
            }
            final Path selectedPath = sourceDir.resolveEntry(fileItem);
            sourcePaths.add(selectedPath);
        }

        return DragPayload.of(sourcePaths);
    }

    @Override
    public TransferHandler getDropTarget() {
        return this;
    }

    @Override
    public @NotNull
    Transfer getTransferType() {
        return FileTransfer.getInstance();
    }

    @Override
    public @NotNull
    Object getDragData(final @NotNull List sourceItems) {
        if (sourceDir == null) {
            return new String[0];
        }
        // Each item is cast to Path, matching the payload createDropData builds.
        final String[] paths = new String[sourceItems.size()];
        int i = 0;
        for (final Object item : sourceItems) {
            final Path path = (Path) item;
            paths[i++] = path.toString();
        }
        return paths;
    }

    @Override
    public int getDropOperation(final @NotNull List sourceItems,
                                final int targetIndex,
                                @SuppressWarnings("unused") final int operations) {
        // The holder receives the target file system's root from isValidDrop and then becomes the
        // base for the hover tracker.
        final ErrorHolder basePath = new ErrorHolder();
        final boolean mayDrop = isValidDrop(sourceItems, targetIndex, basePath);
        // The hover state is updated before the validity check so that an invalid target still
        // opens after a long hover.
        pendingDrop = createDropState((Path) basePath.get(), targetIndex);
        if (!mayDrop) {
            return -1;
        }

        if (pendingDrop != null) {
            // While a directory is hovered, the returned operation follows the watch's blink
            // state; rejected drops return -1.
            return pendingDrop.isBlinkOn() ? 1 : 0;
        }

        return 0;
    }

    @Override
    public void drop(final @NotNull List sourceItems,
                     final int targetIndex,
                     @SuppressWarnings("unused") final int operations) {
        // drop repeats the file-system and target checks and aborts silently; it does not repeat
        // the same-parent check from isValidDrop.
        if (sourceItems.isEmpty()) {
            return;
        }

        final ArchiveItem archiveItem = mainPanel.getFileSystem();
        if (!(archiveItem instanceof LocalFileSystem)) {
            return;
        }
        final LocalFileSystem targetFs = (LocalFileSystem) archiveItem;

        final Path targetPath = resolveTargetPath(targetFs, targetIndex);
        if (targetPath == null) {
            return;
        }

        // A set drops duplicate paths, so Move and Copy each see every source only once.
        final Set<Path> sources = new HashSet<>();
        for (final Object item : sourceItems) {
            if (!(item instanceof Path)) {
                return;
            }
            final Path source = (Path) item;
            // Dropping any item onto itself cancels the whole drop.
            if (Objects.equals(source, targetPath)) {
                return;
            }
            sources.add(source);
        }

        final FileOperations ops = context.getFileOperations();

        // Move and Copy receive the same source set, target and file operations; the choice is
        // left to the popup menu.
        final MenuFiller menuFiller = menu -> {
            menu.addItemWithoutDefault(new MoveDroppedFilesAction(dropSettings, "Move", sources, targetPath, ops));
            menu.addItemWithoutDefault(new SyncTask(dropSettings, "Copy", sources, targetPath, ops));
            menu.markSeparatorNeeded();
            menu.addItemWithoutDefault(new WrappedTask(this, Messages.cancelLabel()));
        };
        PopupMenus.showFillerMenuAtCursor(menuFiller, fileList.getControl());
    }

    private boolean isValidDrop(final @NotNull List sourceItems,
                                final int targetIndex,
                                final @NotNull ErrorHolder path) {
        if (sourceItems.isEmpty()) {
            return false;
        }

        final ArchiveItem archiveItem = mainPanel.getFileSystem();
        if (!(archiveItem instanceof LocalFileSystem)) {
            return false;
        }
        final LocalFileSystem targetFs = (LocalFileSystem) archiveItem;
        // The root is stored before the target is resolved, so the hover base is set even when the
        // target turns out to be invalid.
        path.set(targetFs.requireRoot());

        final Path targetPath = resolveTargetPath(targetFs, targetIndex);
        if (targetPath == null) {
            return false;
        }

        for (final Object item : sourceItems) {
            if (!(item instanceof Path)) {
                return false;
            }

            final Path source = (Path) item;
            if (Objects.equals(source, targetPath)) {
                return false;
            }

            // A file whose parent is already the target is rejected, since moving it would change
            // nothing; for example /a/b.txt onto /a fails, while directory /a/c onto /a passes.
            if (Files.isDirectory(source) || !Objects.equals(source.getParent(), targetPath)) {
                continue;
            }

            return false;
        }

        return true;
    }

    /**
     * Returns the watch for the directory row under the pointer, or null, which resets hovering.
     * Moving from directory A to B first returns null, and the next call starts a new watch for B.
     */
    private @Nullable
    ExpiringPathWatch createDropState(final @Nullable Path basePath,
                              final int targetIndex) {
        if (basePath == null) {
            return null;
        }

        final FileEntry2 fileItem = getItemAt(targetIndex);
        if (fileItem == null || !fileItem.isDirectory()) {
            return null;
        }

        final Path targetPath;
        // The parent link targets the base's parent; at a path with no parent, nothing is tracked.
        if (fileItem.isParentLink()) {
            final Path parent = basePath.getParent();
            if (parent == null) {
                return null;
            }
            targetPath = parent;
        } else {
            targetPath = basePath.resolve(fileItem.getName());
        }
        if (pendingDrop == null) {
            return new ExpiringPathWatch(targetPath);
        } else if (!pendingDrop.path.equals(targetPath)) {
            return null;
        }

        // Hovering long enough over a directory opens it.
        if (!mainPanel.isBusy() && pendingDrop.isExpired()) {
            mainPanel.navigate(pendingDrop.path, false);
            return null;
        }

        return pendingDrop;
    }

    /**
     * Rows outside the table and rows that are files resolve to the current root; the parent link
     * resolves to the parent file system's root, or null when there is none.
     */
    private @Nullable
    Path resolveTargetPath(final LocalFileSystem fs,
                           final int index) {
        final FileEntry2 fileEntry = getItemAt(index);
        if (fileEntry == null) {
            return fs.requireRoot();
        }
        if (!fileEntry.isDirectory()) {
            return fs.requireRoot();
        }

        if (fileEntry.isParentLink()) {
            final LocalFileSystem parentFs = fs.getParent();
            if (parentFs == null) {
                return null;
            }
            return parentFs.requireRoot();
        } else {
            return fs.resolveEntry(fileEntry);
        }
    }

    private @Nullable
    FileEntry2 getItemAt(final int index) {
        // Negative or too-large indexes, such as a pointer below the last row, are treated as no
        // row.
        if (index < 0 || index >= fileList.getRowCount()) {
            return null;
        }
        return (FileEntry2) fileList.getItem(index);
    }

}
