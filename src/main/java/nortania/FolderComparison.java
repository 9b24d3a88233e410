/*
 * Tracks which of two file browser panes is active and mirrors that pane's selection, differences
 * and busy flag, so listeners can read one consistent snapshot. Activation and selection events
 * from each pane call refresh, which copies that state and then fires a change notification. The
 * left and right path helpers read each pane directly and give a path only for a local file system
 * that is not busy.
 */
package nortania;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FolderComparison extends ChangeNotifier {

    private final Browser left;
    private final Browser right;

    /**
     * While true, refresh clears the selection and differences, and both path helpers return null.
     */
    boolean readOnly;

    @NotNull
    private Browser current;

    @NotNull
    private Set<FileEntry2> differences = Collections.emptySet();

    @Nullable
    private FileEntry2 currentDiff;

    /**
     * Taken from each pane's file system in refresh; not updated while readOnly is set.
     */
    private ArchiveItem currentState;
    private ArchiveItem otherState;

    private boolean hasChanges;

    public FolderComparison(@NotNull Browser left, @NotNull Browser right, @NotNull TableModel tableModel, @NotNull Shell shell, SessionSettings sessionSettings) {
        this.left = left;
        this.right = right;

        // Starting on the left makes getOther return right until the right pane is activated.
        this.current = left;

        watch(left, sessionSettings);
        watch(right, sessionSettings);

        tableModel.addListener(new ComparisonShellListener(this, shell));

        // Runs after both panes are watched, so the state fields are filled before any listener
        // reads them.
        refresh();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean hasChanges() {
        return hasChanges;
    }

    @NotNull
    public Browser getCurrent() {
        return current;
    }

    public Browser getOther() {
        return current == left ? right : left;
    }

    @Nullable
    public FileEntry2 getCurrentDiff() {
        // A parent link counts as no selection here; getRawDiff returns it unchanged.
        if (currentDiff == null || currentDiff.isParentLink()) {
            return null;
        }
        return currentDiff;
    }

    @Nullable
    public FileEntry2 getRawDiff() {
        return currentDiff;
    }

    public int getDifferenceCount() {
        return differences.size();
    }

    @NotNull
    public Set<FileEntry2> getDifferences() {
        return differences;
    }

    @NotNull
    public ArchiveItem getCurrentState() {
        return currentState;
    }

    @Nullable
    public LocalFileSystem getCurrentFile() {
        return currentState instanceof LocalFileSystem ? (LocalFileSystem) currentState : null;
    }

    @NotNull
    public ArchiveItem getOtherState() {
        return otherState;
    }

    @Nullable
    public LocalFileSystem getOtherFile() {
        return otherState instanceof LocalFileSystem ? (LocalFileSystem) otherState : null;
    }

    @Nullable
    public Path getLeftPath() {
        return resolvePath(left);
    }

    @Nullable
    public Path getRightPath() {
        return resolvePath(right);
    }

    @Nullable
    public Path getLeftDirectory() {
        return resolveDirectory(left);
    }
    @Nullable
    public Path getRightDirectory() {
        return resolveDirectory(right);
    }

    public ArchiveItem getStateOf(Browser browser) {
        return browser.getFileSystem();
    }

    private void watch(Browser browser, SessionSettings sessionSettings) {
        browser.addActivationListener(
                () -> {
                    if (current == browser) {
                        return;
                    }

                    current = browser;

                    sessionSettings.setLastUsedRight(current == right);
                    refresh();
                });

        browser.addSelectionListener(() -> {
            // A selection in the inactive pane is ignored, because the snapshot only reflects the
            // current pane.
            if (current != browser) {
                return;
            }

            refresh();
        });

        browser.setComparison(this);
    }

    /**
     * Takes the state of the panes again, e.g. after a setting the actions show has changed.
     */
    public void reload() {
        refresh();
    }

    final void refresh() {
        if (readOnly) {
            hasChanges = false;
            currentDiff = null;
            differences = Collections.emptySet();
        } else {
            // Any work in progress on the current pane is reported through hasChanges.
            hasChanges = current.isBusy();

            currentState = current.getFileSystem();
            otherState = getOther().getFileSystem();

            currentDiff = current.getSelectedEntry();
            // Wrapped as unmodifiable, so callers of getDifferences cannot change the pane's set
            // through it.
            differences = Collections.unmodifiableSet(current.getDifferences());
        }

        // Listeners are notified in both branches, including after the readOnly reset.
        fireChanged();
    }

    @Nullable
    private Path resolvePath(@NotNull Browser browser) {
        if (readOnly) {
            return null;
        }
        if (browser.isBusy()) {
            return null;
        }

        ArchiveItem fs = browser.getFileSystem();
        if (!(fs instanceof LocalFileSystem)) {
            return null;
        }
        LocalFileSystem localFs = (LocalFileSystem) fs;

        FileEntry2 diff = browser.getSelectedEntry();

        // Only plain files give a path; directories, parent links and an empty selection give
        // null.
        if (diff == null || diff.isParentLink() || diff.isDirectory()) {
            return null;
        }
        return localFs.resolveEntry(diff);
    }

    @Nullable
    private Path resolveDirectory(@NotNull Browser browser) {
        if (readOnly) {
            return null;
        }
        if (browser.isBusy()) {
            return null;
        }

        ArchiveItem fs = browser.getFileSystem();
        if (!(fs instanceof LocalFileSystem)) {
            return null;
        }
        LocalFileSystem localFs = (LocalFileSystem) fs;
        Path leftRoot = localFs.requireRoot();

        FileEntry2 diff = browser.getSelectedEntry();

        // With nothing, a parent link or a file selected, the root itself is returned; a selected
        // directory named docs gives root.resolve("docs").
        if (diff == null || diff.isParentLink() || !diff.isDirectory()) {
            return leftRoot;
        }
        return leftRoot.resolve(diff.getName());
    }


}
