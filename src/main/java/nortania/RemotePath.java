package nortania;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A relative path of names, separated by '/', inside a tree that is not necessarily local: an archive, a remote
 * server, or the entries of a copy. {@link #ROOT} is the empty path.
 */
public final class RemotePath {

    public static final RemotePath ROOT = new RemotePath(null, "");

    private final @Nullable RemotePath parent;
    private final String name;

    public static @NotNull RemotePath of(@NotNull String path) {
        RemotePath result = ROOT;
        for (String name : path.split("/")) {
            if (!name.isEmpty()) {
                result = result.resolve(name);
            }
        }
        return result;
    }

    /**
     * @return the path of an archive entry name; the name may use '/' or '\\' and end with one for a directory
     */
    public static @NotNull RemotePath fromEntryName(@NotNull String entryName) {
        return of(entryName.replace('\\', '/'));
    }

    private RemotePath(@Nullable RemotePath parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public @NotNull RemotePath resolve(@NotNull String name) {
        return new RemotePath(this, name);
    }

    /**
     * @return the path of {@code relative} inside this one
     */
    public @NotNull RemotePath resolve(@NotNull RemotePath relative) {
        return relative.isRoot() ? this : relative.getParent().isRoot() ? resolve(relative.name)
            : resolve(relative.getParent()).resolve(relative.name);
    }

    /**
     * @return the local path of {@code path} inside the local directory {@code root}
     */
    public static @NotNull Path resolveIn(@NotNull Path root, @NotNull RemotePath path) {
        return path.isRoot() ? root : resolveIn(root, path.getParent()).resolve(path.name);
    }

    /**
     * @return the parent; a top-level path has {@link #ROOT} as its parent, the root has none
     */
    public RemotePath getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return parent == null || parent == ROOT ? name : parent.getPath() + "/" + name;
    }

    /**
     * @return whether this is the root, the only path without a parent
     */
    public boolean isRoot() {
        return parent == null;
    }

    /**
     * @return the path with a leading '/', as a server shows it
     */
    public String toPathString() {
        return "/" + getPath();
    }

    public boolean isTopLevel() {
        return parent == null || parent == ROOT;
    }

    /**
     * @return this path relative to {@code base}; {@link #ROOT} for the base and its ancestors; null for a path
     * outside of the base
     */
    public @Nullable RemotePath relativize(@NotNull RemotePath base) {
        String path = getPath();
        String basePath = base.getPath();
        if (basePath.isEmpty()) {
            return this;
        }
        if (path.isEmpty() || path.equals(basePath) || basePath.startsWith(path + "/")) {
            return ROOT;
        }
        return path.startsWith(basePath + "/") ? of(path.substring(basePath.length() + 1)) : null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RemotePath && getPath().equals(((RemotePath) obj).getPath());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getPath());
    }

    @Override
    public String toString() {
        return getPath();
    }
}
