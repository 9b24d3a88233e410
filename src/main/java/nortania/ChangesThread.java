/*
 * Background worker thread at minimum priority that fills in change counts for file states.
 * setRoot loads a queue, sorted by sort key, with every file below a directory tree that has no
 * change info yet. onFileAdded pushes changed files to the front of that queue. The run loop takes
 * one entry at a time, locks it in the tracker, and analyzes it. It then runs ChangesBuilder
 * unless the file is unchanged, binary, or content compare is disabled. Finally it unlocks the
 * file and reports it to the model as processed.
 */
package nortania;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangesThread extends CompareThreadBase implements FileStateListener {

    private static final Logger log = LoggerFactory.getLogger(
            "nortania.directory.changesThread"
    );

    /**
     * Files waiting to be processed, next one at index 0; it is only read or changed while this
     * object's monitor is held.
     */
    private final List queue = new ArrayList<>();

    private final FileLockTracker tracker;
    private final FileStateModel listener;
    private final ComparisonProject project;

    /**
     * Set by setRoot and passed to every build call that follows.
     */
    private boolean checkContent;

    public ChangesThread(@NotNull FileLockTracker tracker, @NotNull FileStateModel listener, @NotNull ComparisonProject project) {
        super("Compare-Thread");
        this.tracker = tracker;
        this.listener = listener;
        this.project = project;

        setPriority(Thread.MIN_PRIORITY);

        listener.addListener(this);

        // The thread starts as the last constructor step, after all fields are assigned and the
        // listener is registered.
        start();
    }

    @Override
    protected void runLoop() {
        // A single analyzer is created per loop and reused for every file.
        final FileAnalyzer da = new FileAnalyzer(
                new ByteLimit(Integer.MAX_VALUE)
        );
        while (true) {
            // takeNext returns null when it wakes up to an empty queue, so the loop simply waits
            // again.
            FileState state = takeNext();
            if (state == null) {
                continue;
            }
            try {
                log.debug("Processing file " + state.getDisplayPath() + ".");

                try {
                    state.analyze(da);

                    // A continue here still runs both finally blocks, so every file taken from the
                    // queue is unlocked and reported even when it is skipped.
                    if (state.getStatus() == FileStatus.UNCHANGED) {
                        continue;
                    }

                    if (state.getContentKind() == ContentKind.BINARY) {
                        continue;
                    }

                    if (!project.getSettings().getCompareSettings().getContentOptions().isContentCompareEnabled()) {
                        continue;
                    }

                    new ChangesBuilder(state).build(checkContent);
                } finally {
                    tracker.unlock(state);
                }
            } catch (IOException ex) {
                // do nothing
            } finally {
                // The model is notified even after an IOException, which is swallowed above.
                listener.notifyProcessed(state, false);
            }
        }
    }

    @Override
    public synchronized void onFileAdded(@NotNull FileState state, boolean changed, boolean isDirectory) {
        // Only changed files are queued; they are invalidated and put first so they run before the
        // rest of the queue, and notifyAll wakes a waiting takeNext.
        if (!changed) {
            return;
        }
        state.invalidate();
        queue.add(0, state);
        notifyAll();
    }

    @Override
    public void onIdle() {

    }

    /**
     * Replaces the whole queue; the set removes duplicate states before sorting.
     */
    public synchronized void setRoot(DirectoryNode root, boolean checkContents) {
        this.checkContent = checkContents;

        queue.clear();

        final Set files = collectFiles(root);
        queue.addAll(files);

        queue.sort(new StateComparator());

        notifyAll();
    }

    @Nullable
    private FileState takeNext() {
        while (true) {
            try {
                synchronized (this) {
                    if (queue.isEmpty()) {
                        // An interrupted wait is ignored, and the empty check below then returns
                        // null.
                        wait();
                    }
                }
            } catch (InterruptedException ex) {
                // do nothing
            }

            synchronized (this) {
                if (queue.isEmpty()) {
                    return null;
                }

                final FileState state = (FileState) queue.remove(0);

                log.debug("Checking file " + state.getDisplayPath() + ".");

                // A file locked elsewhere goes to the back of the queue, and the thread pauses 0.1
                // seconds before trying the next one.
                if (!tracker.tryLock(state)) {
                    queue.add(state);
                    log.debug("File " + state.getFileName() + " is locked.");
                    StartupDelay.sleepSeconds(0.1);
                    continue;
                }

                // Files that already have change info or are unchanged, and have no pending
                // refresh, are unlocked and dropped without processing.
                if ((state.getChangeInfo() != null || state.getStatus() == FileStatus.UNCHANGED) && state.getPendingRefresh() == null) {
                    log.debug("File " + state.getDisplayPath() + " has state/is unchanged.");
                    tracker.unlock(state);

                    continue;
                }

                return state;
            }
        }
    }

    /**
     * Collects every file in the tree, then keeps only those without change info.
     */
    private static Set collectFiles(DirectoryNode root) {
        final Set result = new HashSet();

        final List files = new ArrayList();

        collectChildren(root, files);

        for (final FileState child : (List<FileState>) files) {
            if (child.getChangeInfo() == null) {
                result.add(child);
            }
        }

        return result;
    }

    /**
     * Walks the tree depth-first, adding each node's files before descending into its children.
     */
    private static void collectChildren(DirectoryNode root, List files) {
        files.addAll(root.getFiles());

        for (DirectoryNode child : (List<DirectoryNode>) root.getChildren()) {
            collectChildren(child, files);
        }
    }

}
