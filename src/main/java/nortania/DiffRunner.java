/*
 * Computes a line diff of the two sides of a LineInput. compute first turns every line into an
 * integer id shared by both sides. diff then trims the common start and end and searches the
 * middle edit by edit. shortestEdit keeps one frontier array per edit count, and backtrack walks
 * those arrays from the end to flag each removed and added symbol. diff finally groups the flagged
 * runs into blocks, adding the trimmed start back to the indexes.
 */
package nortania;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.miratra.encoding.io.CancelledException;
import org.jetbrains.annotations.NotNull;

/**
 * Line diff after Myers ("An O(ND) Difference Algorithm"): the shortest edit script between the two sides,
 * given as sorted {@link DiffRange} blocks. Equal lines are found through the {@link LineComparator}'s keys.
 * When more than {@code limit} edits would be needed, the part between the common start and end is given as
 * one block.
 */
public final class DiffRunner {
    @NotNull
    private final LineInput input;
    @NotNull
    private final LineComparator comparator;
    @NotNull
    private final CancelCheck cancelCheck;
    private final int limit;

    public DiffRunner(@NotNull LineInput input, @NotNull LineComparator comparator, @NotNull CancelCheck cancelCheck, int limit) {
        this.input = input;
        this.comparator = comparator;
        this.cancelCheck = cancelCheck;
        this.limit = limit;
    }

    @NotNull
    public List<DiffRange> compute() throws CancelledException {
        // One map serves both sides, so lines with equal keys on the left and the right get the
        // same id.
        Map<String, Integer> ids = new HashMap<>();
        int[] a = toIds(input.left, ids);
        int[] b = toIds(input.right, ids);
        return diff(a, b, cancelCheck, limit);
    }

    @NotNull
    private int[] toIds(@NotNull String[] lines, @NotNull Map<String, Integer> ids) {
        int[] result = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String key = comparator.key(lines[i]);
            Integer id = ids.get(key);
            if (id == null) {
                // The next id is the map's size, so ids run 0, 1, 2 and so on in first-seen order.
                id = ids.size();
                ids.put(key, id);
            }
            result[i] = id;
        }
        return result;
    }

    /** The diff of two symbol sequences (lines or inner-line tokens, mapped to ids). */
    @NotNull
    static List<DiffRange> diff(@NotNull int[] a, @NotNull int[] b, @NotNull CancelCheck cancelCheck, int limit) throws CancelledException {
        int prefix = 0;
        while (prefix < a.length && prefix < b.length && a[prefix] == b[prefix]) {
            prefix++;
        }
        int suffix = 0;
        // This is bounded by what is left after the prefix, so start and end never overlap: a =
        // [1,2,1] with b = [1] gives prefix 1 and suffix 0.
        while (suffix < a.length - prefix && suffix < b.length - prefix && a[a.length - 1 - suffix] == b[b.length - 1 - suffix]) {
            suffix++;
        }
        int n = a.length - prefix - suffix;
        int m = b.length - prefix - suffix;
        List<DiffRange> blocks = new ArrayList<>();
        if (n == 0 && m == 0) {
            return blocks;
        }
        if (n == 0 || m == 0) {
            // One side's middle is empty, so the other side's middle is the single block: n = 2
            // and m = 0 at prefix 1 give [1..2 <> 1..0].
            blocks.add(new DiffRange(prefix, prefix + n - 1, prefix, prefix + m - 1));
            return blocks;
        }

        boolean[] removed = new boolean[n];
        boolean[] added = new boolean[m];
        if (!shortestEdit(a, b, prefix, n, m, removed, added, cancelCheck, limit)) {
            blocks.add(new DiffRange(prefix, prefix + n - 1, prefix, prefix + m - 1));
            return blocks;
        }

        int i = 0;
        int j = 0;
        while (i < n || j < m) {
            if (i < n && removed[i] || j < m && added[j]) {
                int fromI = i;
                int fromJ = j;
                // Alternates the two runs so that removals and additions that touch form one
                // block: removed = [F,T,T,F] with added = [F,T,F] gives left 1..2 and right 1..1
                // before the prefix is added.
                while (i < n && removed[i] || j < m && added[j]) {
                    while (i < n && removed[i]) {
                        i++;
                    }
                    while (j < m && added[j]) {
                        j++;
                    }
                }
                blocks.add(new DiffRange(prefix + fromI, prefix + i - 1, prefix + fromJ, prefix + j - 1));
            } else {
                // Neither symbol is flagged, so the two were matched and both advance together.
                i++;
                j++;
            }
        }
        return blocks;
    }

    /**
     * Marks the removed and added symbols of a[offset, offset+n) against b[offset, offset+m).
     * Returns false when more than {@code limit} edits are needed.
     */
    private static boolean shortestEdit(int[] a, int[] b, int offset, int n, int m, boolean[] removed, boolean[] added,
                                        CancelCheck cancelCheck, int limit) throws CancelledException {
        // At least one edit round is tried even when limit is 0 or below, and never more than n +
        // m, which always suffice.
        int max = Math.min(n + m, Math.max(limit, 1));
        // trace.get(d)[(k + d) / 2] is the furthest x reached on diagonal k with d edits
        List<int[]> trace = new ArrayList<>();
        for (int d = 0; d <= max; d++) {
            // Cancellation is polled every 64 rounds, starting at d = 0.
            if ((d & 63) == 0) {
                cancelCheck.check();
            }
            int[] v = new int[d + 1];
            int[] prev = d > 0 ? trace.get(d - 1) : null;
            for (int k = -d; k <= d; k += 2) {
                int x;
                if (d == 0) {
                    x = 0;
                } else if (k == -d || k != d && prev[(k - 1 + d - 1) / 2] < prev[(k + 1 + d - 1) / 2]) {
                    x = prev[(k + 1 + d - 1) / 2];
                } else {
                    x = prev[(k - 1 + d - 1) / 2] + 1;
                }
                int y = x - k;
                while (x < n && y < m && a[offset + x] == b[offset + y]) {
                    x++;
                    y++;
                }
                v[(k + d) / 2] = x;
                if (x >= n && y >= m) {
                    trace.add(v);
                    backtrack(trace, d, n, m, removed, added);
                    return true;
                }
            }
            // Every round is kept so that backtrack can read the frontier that each step came
            // from.
            trace.add(v);
        }
        return false;
    }

    private static void backtrack(List<int[]> trace, int last, int n, int m, boolean[] removed, boolean[] added) {
        int x = n;
        int y = m;
        for (int d = last; d > 0; d--) {
            int[] prev = trace.get(d - 1);
            // Repeats shortestEdit's choice for the point's diagonal to find which neighbour in
            // round d - 1 led here; the equal stretch after the edit needs no marking.
            int k = x - y;
            int prevK;
            if (k == -d || k != d && prev[(k - 1 + d - 1) / 2] < prev[(k + 1 + d - 1) / 2]) {
                prevK = k + 1;
            } else {
                prevK = k - 1;
            }
            int prevX = prev[(prevK + d - 1) / 2];
            int prevY = prevX - prevK;
            if (prevK == k + 1) {
                // A down move from (prevX, prevY) took b at prevY, and a right move took a at
                // prevX; both indexes are relative to the offset.
                added[prevY] = true;
            } else {
                removed[prevX] = true;
            }
            x = prevX;
            y = prevY;
        }
    }
}
