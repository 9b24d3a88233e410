package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A take of a directory of a directory compare, in one direction: the files of the source side that the target
 * side lacks or has with other contents are copied, and the files only the target side has are deleted. A flat
 * take covers the directory's own files, a recursive one those of its sub-directories too.
 */
public final class DirectoryTake {

    private final DirectoryNode node;
    private final Roots roots;
    private final List<FileState> copies = new ArrayList<>();
    private final List<FileState> deletions = new ArrayList<>();

    /**
     * Decides which files to copy and to delete, comparing their contents as needed.
     *
     * @param leftToRight whether the left side is the source.
     */
    public DirectoryTake(@NotNull DirectoryNode node, boolean leftToRight, boolean recursive) throws IOException {
        this.node = node;
        this.roots = new Roots(leftToRight);
        collect(node, recursive, new FileAnalyzer(new ByteLimit(Long.MAX_VALUE)));
    }

    private void collect(DirectoryNode dir, boolean recursive, FileAnalyzer analyzer) throws IOException {
        for (FileState state : dir.getFiles()) {
            final Path source = roots.getSource(state);
            final Path target = roots.getTarget(state);
            final FileStatus status = analyzer.getStatus(source, target);
            if (status == FileStatus.LEFT_ONLY || status == FileStatus.MODIFIED) {
                copies.add(state);
            } else if (status == FileStatus.RIGHT_ONLY) {
                deletions.add(state);
            }
        }
        if (recursive) {
            for (DirectoryNode child : dir.getChildren()) {
                collect(child, true, analyzer);
            }
        }
    }

    public int getCopyCount() {
        return copies.size();
    }

    public int getDeleteCount() {
        return deletions.size();
    }

    @NotNull
    public Roots getRoots() {
        return roots;
    }

    @NotNull
    public DirectoryNode getNode() {
        return node;
    }

    /**
     * Returns the task that copies and deletes the files.
     *
     * @param keepSubdirs whether directories left empty by deleting are kept.
     */
    @NotNull
    public TakeTask createTask(boolean keepSubdirs, @NotNull SyncSpec spec, @NotNull TaskContext context) {
        return new TakeTask(Collections.unmodifiableList(new ArrayList<>(copies)),
                Collections.unmodifiableList(new ArrayList<>(deletions)), roots, roots.getTargetPath(node),
                keepSubdirs, spec, context);
    }

    /**
     * Which side of the compare is the source of the take.
     */
    public static final class Roots {

        private final boolean leftToRight;

        Roots(boolean leftToRight) {
            this.leftToRight = leftToRight;
        }

        @NotNull
        public Path getSourcePath(@NotNull DirectoryNode node) {
            return leftToRight ? node.getLeftPath() : node.getRightPath();
        }

        @NotNull
        public Path getTargetPath(@NotNull DirectoryNode node) {
            return leftToRight ? node.getRightPath() : node.getLeftPath();
        }

        @NotNull
        Path getSource(@NotNull FileState state) {
            return leftToRight ? state.getLeftPath() : state.getRightPath();
        }

        @NotNull
        Path getTarget(@NotNull FileState state) {
            return leftToRight ? state.getRightPath() : state.getLeftPath();
        }
    }
}
