/*
 * Names the left, right or unified pane; fromSide maps a boolean flag to left or right.
 */
package nortania;

public enum MergeSide {
    left,
    right,
    unified;

    public static MergeSide fromSide(boolean left) {
        return left ? MergeSide.left : MergeSide.right;
    }
}
