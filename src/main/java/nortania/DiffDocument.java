/*
 * Extends ItemSource with per-line left and right indexes, a block per index, key lookup, the line
 * list and optional per-index info.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiffDocument extends ItemSource {
    int getLeftIndex(int line);

    int getRightIndex(int line);

    ChangeSide getDiffBlock(int index);

    int indexOf(SourceKey key);

    @NotNull List getLines();

    @Nullable ConflictRange getLineInfo(int index);
}
