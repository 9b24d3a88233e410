package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entries of one view after hiding lines: per entry its kind, aligned line id, text and meta object, and the
 * maps between the aligned view lines, the file lines and the entries.
 */
final class LineLayout {
    final int size;
    @NotNull
    final SegmentKind[] kinds;
    @NotNull
    final int[] ids;
    /** Entry -> view line (-1 for entries without one). */
    @Nullable
    final int[] sideMap;
    /** View line -> entry. */
    @NotNull
    final int[] compactMap;
    @NotNull
    final String[] texts;
    @NotNull
    final Object[] metas;
    /** Left file line -> entry (null for a view without left lines). */
    @Nullable
    final int[] lineMap;
    /** Right file line -> entry (null for a view without right lines). */
    @Nullable
    final int[] rightMap;
    @Nullable
    final Resolver resolver;

    LineLayout(int size, @NotNull SegmentKind[] kinds, @NotNull int[] ids, @NotNull int[] entryToLine, @NotNull int[] lineToEntry,
               @NotNull String[] texts, @NotNull Object[] metas, @Nullable int[] leftToEntry, @Nullable int[] rightToEntry,
               @Nullable Resolver resolver) {
        this.size = size;
        this.kinds = kinds;
        this.ids = ids;
        this.sideMap = entryToLine;
        this.compactMap = lineToEntry;
        this.texts = texts;
        this.metas = metas;
        this.lineMap = leftToEntry;
        this.rightMap = rightToEntry;
        this.resolver = resolver;
    }
}
