package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * The local file trees of a set of paths, counted before an operation walks them.
 */
public final class ItemCounter {
    private static final Logger LOG = LoggerFactory.getLogger("filesystem");


    private final Set entries;
    private final boolean includeDirectories;
    /** The entries that are neither files nor directories (such as FIFOs), which a copy leaves out. */
    private final List<String> others = new ArrayList<>();
    private int fileCount;
    private int directoryCount;

    /**
     * @param includeDirectories whether directories are counted as items of the operation, as files are
     * @return null if cancelled while counting
     */
    public static @Nullable ItemCounter count(Set entries, Cancellation cancellation, boolean includeDirectories) {
        ItemCounter counter = new ItemCounter(entries, includeDirectories);
        boolean done = counter.walk(new TreeVisitor() {
            @Override
            public boolean copyDirectory(Path path, RemotePath remotePath, BasicFileAttributes attrs) {
                if (attrs != null && attrs.isOther()) {
                    counter.others.add(path.toString());
                }
                counter.fileCount++;
                return true;
            }

            @Override
            public boolean enterDirectory(Path path) {
                counter.directoryCount++;
                return true;
            }
        }, cancellation);
        return done ? counter : null;
    }

    private ItemCounter(Set entries, boolean includeDirectories) {
        this.entries = entries;
        this.includeDirectories = includeDirectories;
    }

    /**
     * @return the number of all entries, files and directories
     */
    public int getTotal() {
        return fileCount + directoryCount;
    }

    public int getFileCount() {
        return fileCount;
    }

    public int getDirectoryCount() {
        return directoryCount;
    }

    /**
     * @return the number of items the operation works on
     */
    public int getCount() {
        return includeDirectories ? getTotal() : fileCount;
    }

    /**
     * Tells the handler of the entries that a copy left out because they are neither files nor directories.
     */
    public void reportOthers(CopyErrorHandler errorHandler) {
        if (!others.isEmpty()) {
            SftpFolder.reportIgnored(others, errorHandler);
        }
    }

    /**
     * @return false if the visitor stopped the walk or it was cancelled
     */
    public boolean walk(TreeVisitor visitor, Cancellation cancellation) {
        for (Path path : (Set<Path>) entries) {
            Path name = path.getFileName();
            if (!walk(path, RemotePath.of(name != null ? name.toString() : path.toString()), visitor, cancellation)) {
                return false;
            }
        }
        return true;
    }

    private static boolean walk(Path path, RemotePath remotePath, TreeVisitor visitor, Cancellation cancellation) {
        if (cancellation.isCancelled()) {
            return false;
        }
        BasicFileAttributes attrs;
        try {
            attrs = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
        } catch (IOException e) {
            LOG.warn("Could not read attributes of " + path, e);
            attrs = null;
        }
        if (attrs == null || !attrs.isDirectory()) {
            return visitor.copyDirectory(path, remotePath, attrs);
        }
        if (!visitor.visitFile(path, remotePath, attrs)) {
            return true;
        }
        List<Path> children;
        try (Stream<Path> list = Files.list(path)) {
            children = list.sorted().collect(Collectors.toList());
        } catch (IOException e) {
            LOG.warn("Could not list " + path, e);
            if (!visitor.listFailed(path, e)) {
                return false;
            }
            children = List.of();
        }
        for (Path child : children) {
            if (!walk(child, remotePath.resolve(child.getFileName().toString()), visitor, cancellation)) {
                return false;
            }
        }
        return visitor.enterDirectory(path);
    }
}
