package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The compare groups: the settings the compare panels share, as a tree, and their status.
 */
public interface GroupCollection {

    /**
     * The root of the settings tree the compare panels share.
     */
    @NotNull
    TreeNode getRoot();

    /**
     * Returns 0 while the settings are the defaults, 1 once the user changed them.
     */
    int getStatus();
}
