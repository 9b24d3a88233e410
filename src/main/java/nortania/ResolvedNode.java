package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the directory-compare tree, remembered by its key so that it can be found again in a tree built anew
 * (see {@link DirectoryNode#find}): the path relative to the compared roots, with '/' between the names; a
 * directory's key ends with '/', the roots' key is empty.
 */
public final class ResolvedNode {

    private final String key;

    private ResolvedNode(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    public static ResolvedNode of(@NotNull DirectoryNode node) {
        final String path = node.getRelativePath();
        return new ResolvedNode(path.isEmpty() ? "" : path + "/");
    }

    @NotNull
    public static ResolvedNode of(@NotNull FileState state) {
        return new ResolvedNode(state.getDisplayPath());
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ResolvedNode && ((ResolvedNode) obj).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
