/*
 * Folder view rooted inside a container path: the base class gets the container joined with a path
 * inside it, and resolveFolder maps paths that stay inside the container to a subclass-supplied
 * folder while handing all others to the base class.
 */
package nortania;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

public abstract class DirectoryEntry extends BaseDirectory {
    private final Path root;

    public DirectoryEntry(@NotNull final Path root, final RemotePath remoteRoot) {
        super(root.resolve(remoteRoot.getPath()));
        this.root = root;
    }

    @NotNull
    @Override
    public ArchiveItem resolveFolder(final String folderName) {
        final Path path = Paths.get(folderName);

        try {
            // Path.relativize throws IllegalArgumentException when the two paths cannot be
            // related, for example one absolute and one relative; that case falls through to the
            // base class.
            final Path relPath = root.relativize(path);

            // A relative path starting with ".." lies outside the root. Example: root /m/a.eml
            // with /m/a.eml/x gives "x" and is resolved here; /m/b gives "../b" and goes to super.
            if (relPath.getNameCount() == 0 || !"..".equals(relPath.getName(0).toString())) {
                final RemotePath remotePath = RemotePath.of(relPath.toString());
                return folderFor(remotePath);
            }
        } catch (final IllegalArgumentException ignored) {
        }

        return super.resolveFolder(folderName);
    }

    protected abstract ArchiveItem folderFor(RemotePath remotePath);
}
