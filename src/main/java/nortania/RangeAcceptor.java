/*
 * Callback given a left and a right index range with an optional side; it returns a boolean.
 */
package nortania;

import org.jetbrains.annotations.Nullable;

public interface RangeAcceptor {
    boolean accept(int leftIndex, int leftCount, int rightIndex, int rightCount, @Nullable MergeSide side);
}
