/*
 * Computes line-change counts for one FileState by comparing the files at its left and right
 * paths, then stores the result back through setChanges. When only one side is a regular file,
 * every line of that file is counted as deleted or inserted. When neither side is a regular file,
 * nothing is stored. Otherwise LineDiffer produces change ranges, which build sorts into
 * deletions, insertions and modifications, and areContentsEqual can mark the pair as the same when
 * they differ only in line terminators.
 */
package nortania;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ChangesBuilder {

    private static final Logger log = LoggerFactory.getLogger(
            "nortania.directory.changesBuilder"
    );

    private final FileState state;

    public ChangesBuilder(@NotNull FileState state) {
        this.state = state;
    }

    public void build(boolean checkContent) throws IOException {
        final Path leftPath = state.getLeftPath();
        final Path rightPath = state.getRightPath();

        if (!Files.isRegularFile(leftPath)) {
            if (!Files.isRegularFile(rightPath)) {
                return;
            }

            // Only the right file exists, so all of its lines go into the first ChangeCounts slot,
            // the one the diff loop fills from right-only ranges.
            int right = countLines(rightPath);
            state.setChanges(new ChangeCounts(right, 0, 0), false);
            return;
        }

        if (!Files.isRegularFile(rightPath)) {
            // Only the left file exists, so all of its lines go into the second slot, the one the
            // loop fills from left-only ranges.
            int left = countLines(leftPath);
            state.setChanges(new ChangeCounts(0, left, 0), false);
            return;
        }

        final List linesDiff;
        final boolean same;

        try (
                RandomAccessFile fSrc = new RandomAccessFile(rightPath.toFile(), "r");
                RandomAccessFile fDest = new RandomAccessFile(leftPath.toFile(), "r")
        ) {
            log.debug("Starting building changes between " + leftPath + " and " + rightPath);
            // The left file is passed first and the right file second, which matches the left and
            // right side of each DiffRange read below.
            final DiffResult result = LineDiffer.diff(
                    new FileLineSource(fDest),
                    new FileLineSource(fSrc),
                    0.4,
                    null
            );
            try {
                linesDiff = result.getChanges();
                same = checkContent && areContentsEqual(result);
            } finally {
                // The diff result is disposed even if reading its changes or comparing its lines
                // throws.
                result.dispose();
            }
            log.debug("Finished building changes");
        } catch (DiffException ex) {
            // A failed diff stores nothing, so the state keeps its previous changes.
            return;
        }

        final ChangeCounts changes;
        if (!same) {
            int deleted = 0;
            int inserted = 0;
            int changed = 0;
            for (DiffRange lineDiff : (List<DiffRange>) linesDiff) {
                // Ranges are inclusive, so an empty side has To one below From; for example, From
                // 5 and To 4 gives 0.
                int go_left = lineDiff.getLeftTo() - lineDiff.getLeftFrom() + 1;
                int go_right = lineDiff.getRightTo() - lineDiff.getRightFrom() + 1;

                if (go_left == 0) {
                    deleted += go_right;
                } else if (go_right == 0) {
                    inserted += go_left;
                } else {
                    // A range replacing 2 left lines with 3 right lines adds 3, the larger side,
                    // not 5.
                    changed += Math.max(go_left, go_right);
                }
            }
            changes = new ChangeCounts(deleted, inserted, changed);
        } else {
            // Identical content is stored as null counts with the same flag set.
            changes = null;
        }
        state.setChanges(changes, same);
    }

    private static int countLines(Path path) throws IOException {
        try (final Reader reader = Files.newBufferedReader(path)) {
            final LineCounter counter = new LineCounter();
            counter.parse(reader);
            return counter.count;
        }
    }

    /**
     * Returns true only when the diff reports exactly one range and both sides have the same
     * number of lines. Each pair of lines must also match byte for byte up to the first CR or LF,
     * so differences in line endings alone are ignored.
     */
    private static boolean areContentsEqual(DiffResult result) {
        final List lines = result.getChanges();
        if (lines.size() != 1) {
            return false;
        }

        final LineList lines1 = result.getLeftLines();
        final LineList lines2 = result.getRightLines();
        if (lines1.size() != lines2.size()) {
            return false;
        }

        for (int i = 0; i < lines1.size(); i++) {
            final Line line1 = lines1.get(i);
            final Line line2 = lines2.get(i);

            final byte[] bytes1 = line1.getBytes();
            final byte[] bytes2 = line2.getBytes();

            int end1 = lastCharIndex(bytes1);
            int end2 = lastCharIndex(bytes2);

            if (end1 != end2) {
                return false;
            }

            for (int j = 0; j <= end1; j++) {
                if (bytes1[j] != bytes2[j]) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Gives the index of the last byte before the first CR or LF. For example, "ab\r\n" gives 1,
     * "abc" gives 2 and an empty array gives -1, so the compare loop above runs zero times.
     */
    private static int lastCharIndex(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '\r' || bytes[i] == '\n') {
                return i - 1;
            }
        }
        return bytes.length - 1;
    }

}
