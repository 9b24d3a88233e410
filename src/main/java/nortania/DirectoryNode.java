package nortania;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A directory of a directory compare: the pair of paths where it is or would be on both sides, its files and its
 * sub-directories, paired by name. {@link #scan} builds the tree of two roots.
 */
public final class DirectoryNode implements CellValue {

    @Nullable
    private final DirectoryNode parent;
    private final String name;
    private final Path leftPath;
    private final Path rightPath;
    private final List<FileState> files = new ArrayList<>();
    private final List<DirectoryNode> children = new ArrayList<>();

    private DirectoryNode(@Nullable DirectoryNode parent, @NotNull String name, @NotNull Path leftPath, @NotNull Path rightPath) {
        this.parent = parent;
        this.name = name;
        this.leftPath = leftPath;
        this.rightPath = rightPath;
    }

    /**
     * Walks both roots and pairs their entries by name; each file found is told to the model.
     */
    @NotNull
    public static DirectoryNode scan(@NotNull Path leftRoot, @NotNull Path rightRoot, @NotNull FileStateModel model) throws IOException {
        final DirectoryNode root = new DirectoryNode(null, "", leftRoot, rightRoot);
        root.fill(model);
        model.notifyIdle();
        return root;
    }

    private void fill(FileStateModel model) throws IOException {
        final TreeSet<String> names = new TreeSet<>(VersionComparator.INSTANCE);
        list(leftPath, names);
        list(rightPath, names);
        for (String childName : names) {
            final Path left = leftPath.resolve(childName);
            final Path right = rightPath.resolve(childName);
            if (Files.isDirectory(left) || Files.isDirectory(right)) {
                final DirectoryNode child = new DirectoryNode(this, childName, left, right);
                children.add(child);
                child.fill(model);
            }
            if (Files.isRegularFile(left) || Files.isRegularFile(right)) {
                final FileState state = new FileState(this, childName, left, right);
                files.add(state);
                model.notifyAdded(state, false, false);
            }
        }
    }

    private static void list(Path dir, TreeSet<String> names) throws IOException {
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path entry : stream) {
                names.add(entry.getFileName().toString());
            }
        }
    }

    @Nullable
    public DirectoryNode getParent() {
        return parent;
    }

    /**
     * Returns the directory's name; the root's is empty.
     */
    @NotNull
    public String getName() {
        return name;
    }

    /**
     * Returns the path inside an archive this directory stands for; plain directories have none.
     */
    @Nullable
    public String getArchivePath() {
        return null;
    }

    /**
     * Returns the path relative to the roots, with '/' between the names; empty for the root.
     */
    @NotNull
    public String getRelativePath() {
        if (parent == null) {
            return "";
        }
        final String parentPath = parent.getRelativePath();
        return parentPath.isEmpty() ? name : parentPath + "/" + name;
    }

    /**
     * Returns the root of the tree this directory belongs to.
     */
    @NotNull
    public DirectoryNode getTree() {
        return parent == null ? this : parent.getTree();
    }

    /**
     * Finds the directory or file of the key (see {@link ResolvedNode}) below this directory: a key ending with '/'
     * names a directory, the empty key this one; null if there is none.
     */
    @Nullable
    public CellValue find(@NotNull String key) {
        if (key.isEmpty()) {
            return this;
        }
        final int slash = key.indexOf('/');
        if (slash < 0) {
            for (FileState file : files) {
                if (file.getFileName().equals(key)) {
                    return file;
                }
            }
            return null;
        }
        final String childName = key.substring(0, slash);
        for (DirectoryNode child : children) {
            if (child.name.equals(childName)) {
                return child.find(key.substring(slash + 1));
            }
        }
        return null;
    }

    /**
     * Writes the directory's name, "." for the roots.
     */
    @Override
    public void writeTo(@NotNull CellWriter writer) {
        writer.write(name.isEmpty() ? "." : name);
    }

    @NotNull
    public Path getLeftPath() {
        return leftPath;
    }

    @NotNull
    public Path getRightPath() {
        return rightPath;
    }

    @NotNull
    public List<FileState> getFiles() {
        return Collections.unmodifiableList(files);
    }

    @NotNull
    public List<DirectoryNode> getChildren() {
        return Collections.unmodifiableList(children);
    }
}
