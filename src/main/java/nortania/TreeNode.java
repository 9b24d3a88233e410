package nortania;

/**
 * A node of the tree of compare groups ({@link GroupCollection#getRoot()}).
 */
public interface TreeNode {
}
