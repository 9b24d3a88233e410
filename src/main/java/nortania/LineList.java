/*
 * Holds a file's lines in its own copy of the given list, read only by count and index.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of a file, in order.
 */
public final class LineList {

    private final List<Line> lines;

    public LineList(@NotNull List<Line> lines) {
        // The copy keeps later changes to the caller's list out of this one.
        this.lines = new ArrayList<>(lines);
    }

    public int size() {
        return lines.size();
    }

    @NotNull
    public Line get(int index) {
        return lines.get(index);
    }
}
