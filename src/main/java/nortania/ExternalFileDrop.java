package nortania;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import com.miratra.encoding.io.PathUtil;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes files dragged from another program (a desktop or another file manager) onto a pane: they are copied into
 * the local folder the pane shows. Drags from the program's own tables are left to {@link FileTableDragSupport}.
 */
final class ExternalFileDrop extends DropFeedbackAdapter {

    private final Browser pane;
    private final MainPage page;
    private final FileOperations fileOps;

    ExternalFileDrop(@NotNull Browser pane, @NotNull MainPage page, @NotNull FileOperations fileOps) {
        this.pane = pane;
        this.page = page;
        this.fileOps = fileOps;
    }

    /**
     * The paths of the files (dropped or pasted) that can go into the directory: not those already in it, nor a
     * directory into itself.
     */
    @NotNull
    static Set<Path> pathsInto(@NotNull String[] files, @NotNull Path targetDir) {
        final Set<Path> sources = new LinkedHashSet<>();
        for (String file : files) {
            final Path source = PathUtil.parse(file);
            if (source != null && !targetDir.equals(source.getParent()) && !targetDir.startsWith(source)) {
                sources.add(source);
            }
        }
        return sources;
    }

    @Override
    public void drop(DropTargetEvent event) {
        if (DragPayload.current() != null || !(event.data instanceof String[])) {
            return;
        }
        final Path targetDir = getTargetDir();
        if (targetDir == null) {
            return;
        }

        final Set<Path> sources = pathsInto((String[]) event.data, targetDir);
        if (!sources.isEmpty()) {
            new SyncTask(page, "Copy", sources, targetDir, fileOps).perform();
        }
    }

    @Override
    protected void update(@NotNull DropTargetEvent event) {
        if (DragPayload.current() != null) {
            return;
        }
        final boolean files = event.currentDataType != null
                && FileTransfer.getInstance().isSupportedType(event.currentDataType);
        if (!files || getTargetDir() == null || (event.operations & DND.DROP_COPY) == 0) {
            event.detail = DND.DROP_NONE;
            return;
        }
        event.detail = DND.DROP_COPY;
        event.feedback = DND.FEEDBACK_SCROLL;
    }

    @Nullable
    private Path getTargetDir() {
        final ArchiveItem folder = pane.getFileSystem();
        return folder instanceof LocalFileSystem && !pane.isBusy() ? folder.requireRoot() : null;
    }
}
