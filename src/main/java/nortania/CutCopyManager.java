/*
 * Keeps the application's cut/copy clipboard state: a source directory, the names of the chosen
 * entries and whether they were cut. copyToClipboard fills this state and the system clipboard,
 * canPaste answers per listed entry from it, refreshClipboard prunes it after files are moved, and
 * clear drops it. Every change ends with a refresh of the affected directory so views can redraw
 * marked entries. The UI-facing methods check that they run on the UI thread, and refreshClipboard
 * runs its work on the display thread.
 */
package nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.encoding.io.CharsetWriters;
import com.miratra.util.io.TextUtil;

public final class CutCopyManager {
    private final static Logger logger = LoggerFactory.getLogger("fileManager.cutCopy");
    /**
     * Holds the String names (from FileEntry2.getName) of the chosen entries, relative to
     * sourceDir.
     */
    private final Set cutEntries = new HashSet<>();
    private final FileOperations fileManager;
    private final Display display;
    @Nullable
    private Path sourceDir;
    private boolean cut;

    public CutCopyManager(@NotNull final FileOperations fileManager, @NotNull final Display display) {
        this.fileManager = fileManager;
        this.display = display;
    }

    @Nullable
    public Boolean canPaste(@NotNull final ArchiveItem folder, @NotNull final FileEntry2 entry) {
        AppContext2.checkUiThread();
        if (folder instanceof LocalFileSystem && !entry.isParentLink()) {
            final Path dir = ((LocalFileSystem) folder).requireRoot();
            return Objects.equals(this.sourceDir, dir) && this.cutEntries.contains(entry.getName()) ? this.cut : null;
        } else {
            return null;
        }
    }

    public void copyToClipboard(@NotNull final LocalFileSystem localFileSystem, @NotNull final Set entries, final boolean cut) {
        AppContext2.checkUiThread();
        Assertions.assertTrue(entries.size() > 0);
        this.sourceDir = localFileSystem.requireRoot();
        this.cut = cut;
        // CollectionUtil.map adds into the existing set, so old names must be removed first.
        cutEntries.clear();
        CollectionUtil.map(entries, (Function<FileEntry2, String>) FileEntry2::getName, this.cutEntries);
        final String[] paths = this.getClipboardPaths();
        final List<String> names = new ArrayList<>(this.cutEntries);
        // Only the text flavor is sorted; the path array keeps the set's iteration order.
        names.sort(VersionComparator.INSTANCE);
        final String namesText = TextUtil.join(names, "\n");

        final Clipboard clipboard = new Clipboard(this.display);
        try {
            // Two flavors at once: the absolute paths as a file list and the names joined by
            // newlines as plain text.
            clipboard.setContents(new Object[]{paths, namesText}, new Transfer[]{FileTransfer.getInstance(), TextTransfer.getInstance()});
        } catch (SWTError e) {
            logger.error("Could not copy to clipboard", e);
            this.display.beep();
            // On failure the method returns before refreshing, though the fields above were
            // already updated.
            return;
        } finally {
            // The clipboard object is disposed on both the success and the error path.
            clipboard.dispose();
        }

        this.fileManager.refresh(this.sourceDir);
    }

    /**
     * Resolves each name against sourceDir, e.g. /a with "x" gives "/a/x"; callers must ensure
     * sourceDir is set.
     */
    private String[] getClipboardPaths() {
        assert this.sourceDir != null;

        final String[] result = new String[this.cutEntries.size()];
        int i = 0;
        for (final Object cutEntrie : this.cutEntries) {
            final String name = (String)cutEntrie;
            result[i++] = this.sourceDir.resolve(name).toString();
        }
        return result;
    }

    public boolean isClipboardCurrent(@NotNull final String[] paths) {
        // Arrays.equals compares in order, so the same paths in another order do not count as
        // current.
        return this.sourceDir != null && Arrays.equals(paths, this.getClipboardPaths());
    }

    public boolean isCut() {
        return this.cut;
    }

    public void clear() {
        AppContext2.checkUiThread();
        // The old directory is kept so it can be refreshed after the state has been reset.
        final Path oldSourceDir = this.sourceDir;
        this.sourceDir = null;
        this.cutEntries.clear();
        if (oldSourceDir != null) {
            this.fileManager.refresh(oldSourceDir);
        }
    }

    public void refreshClipboard(final Set movedPaths, final Path originDir, final Set originFiles, final TableModel displayed) {
       AppContext2.end();
       AppContext2.runOnDisplay(() -> {
          if (this.sourceDir == null) {
             return;
          }

          for (final Path movedPath : (Set<Path>) movedPaths) {
             // When isAncestorOf holds for sourceDir and any moved path, the whole clipboard state
             // is dropped.
             if (CharsetWriters.isAncestorOf(this.sourceDir, movedPath)) {
                this.clear();
                return;
             }
          }

          // retainAll is true only when some names were removed, i.e. they are no longer among
          // originFiles. Example: names {a, b}, originFiles {a} leaves {a} and refreshes;
          // originFiles {} empties the set and clears.
          if (Objects.equals(this.sourceDir, originDir) && this.cutEntries.retainAll(originFiles)) {
             if (this.cutEntries.isEmpty()) {
                this.clear();
             } else {
                this.fileManager.refresh(this.sourceDir);
             }
          }
       }, displayed);
    }
}
