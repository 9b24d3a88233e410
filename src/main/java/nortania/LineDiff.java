/*
 * Turns a list of raw line blocks into the final change blocks and their inner-line changes.
 * compute first casts the blocks, then, if the options ask, joins blocks parted by one blank line
 * and cuts uneven modified blocks down to their best-matching window; both steps build new lists
 * and keep the blocks in order. Each block with lines on both sides is then split into tokens, the
 * tokens become shared integer ids, and DiffRunner diffs the id arrays. Each token change is
 * mapped back to block-relative line and column spans and stored as InlineSegments per line; a
 * block that yields no segment adds no entry.
 */
package nortania;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.miratra.encoding.io.CancelledException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shapes the raw blocks of a {@link DiffRunner} as the {@link ChangeBlockOptions} say and computes the
 * inner-line changes of the modified blocks with the {@link IdentifierStyle}'s {@link Splitter}.
 */
public final class LineDiff {
    /** Blocks with more tokens than this get no inner-line comparison. */
    private static final int MAX_INNER_TOKENS = 50000;

    private LineDiff() {
    }

    /** Returns the change blocks and the {@link SlotFiller} of their inner-line changes. */
    @NotNull
    public static Pair<List<DiffRange>, SlotFiller> compute(@NotNull String[] left, @NotNull String[] right, @NotNull List rawBlocks,
                                                            @NotNull ComparisonSettings settings, @NotNull CancelCheck cancelCheck)
            throws CancelledException {
        // The raw list is untyped, so each element is cast; an element of another type fails here
        // with a ClassCastException.
        List<DiffRange> blocks = new ArrayList<>();
        for (Object block : rawBlocks) {
            blocks.add((DiffRange) block);
        }
        ChangeBlockOptions options = settings.getBlockOptions();
        // Joining runs before splitting, so a block built by joining can then be split.
        if (options.isCoalesceNearby()) {
            blocks = coalesce(blocks, left, right);
        }
        if (options.isSplitLeadingAndTrailing()) {
            blocks = splitLeadingAndTrailing(blocks, left, right);
        }

        List<SlotEntry> entries = new ArrayList<>();
        Splitter splitter = settings.getInnerLineStyle().createSplitter();
        // A null splitter means no inner-line comparison: the blocks come back with a SlotFiller
        // that has no entries.
        if (splitter != null) {
            for (DiffRange block : blocks) {
                // Cancellation is checked once per block, before its inner diff.
                cancelCheck.check();
                // Pure additions or removals have nothing to compare within lines.
                if (block.getLeftCount() > 0 && block.getRightCount() > 0) {
                    SlotEntry entry = innerDiff(block, left, right, splitter, settings, cancelCheck);
                    if (entry != null) {
                        entries.add(entry);
                    }
                }
            }
        }
        return new Pair<>(blocks, new SlotFiller(entries));
    }

    /** Joins blocks that only one blank line, the same on both sides, keeps apart. */
    @NotNull
    private static List<DiffRange> coalesce(@NotNull List<DiffRange> blocks, @NotNull String[] left, @NotNull String[] right) {
        List<DiffRange> result = new ArrayList<>();
        for (DiffRange block : blocks) {
            if (!result.isEmpty()) {
                DiffRange last = result.get(result.size() - 1);
                // Counts the lines strictly between the two blocks, ends being inclusive: a last
                // block ending at 5 and a block starting at 7 give 7 - 5 - 1 = 1.
                int gapLeft = block.getLeftFrom() - last.getLeftTo() - 1;
                int gapRight = block.getRightFrom() - last.getRightTo() - 1;
                if (gapLeft == 1 && gapRight == 1 && left[last.getLeftTo() + 1].isBlank() && right[last.getRightTo() + 1].isBlank()) {
                    result.set(result.size() - 1, new DiffRange(last.getLeftFrom(), block.getLeftTo(), last.getRightFrom(), block.getRightTo()));
                    continue;
                }
            }
            result.add(block);
        }
        return result;
    }

    /**
     * In a modified block with more lines on one side, puts the shorter side against the part of the longer side it
     * matches best; the lines before and after become blocks of added or removed lines.
     */
    @NotNull
    private static List<DiffRange> splitLeadingAndTrailing(@NotNull List<DiffRange> blocks, @NotNull String[] left, @NotNull String[] right) {
        List<DiffRange> result = new ArrayList<>();
        for (DiffRange block : blocks) {
            int leftCount = block.getLeftCount();
            int rightCount = block.getRightCount();
            // Blocks with an empty side or equal counts are kept as they are.
            if (leftCount == 0 || rightCount == 0 || leftCount == rightCount) {
                result.add(block);
                continue;
            }
            boolean leftLonger = leftCount > rightCount;
            int shortCount = Math.min(leftCount, rightCount);
            int bestOffset = 0;
            long bestScore = -1;
            // The shorter side slides over every offset of the longer side; only a strictly higher
            // score replaces the best, so the earliest offset wins ties, and a start of -1 lets
            // offset 0 win even with score 0.
            for (int offset = 0; offset <= Math.abs(leftCount - rightCount); offset++) {
                long score = 0;
                for (int i = 0; i < shortCount; i++) {
                    String l = leftLonger ? left[block.getLeftFrom() + offset + i] : left[block.getLeftFrom() + i];
                    String r = leftLonger ? right[block.getRightFrom() + i] : right[block.getRightFrom() + offset + i];
                    score += similarity(l, r);
                }
                if (score > bestScore) {
                    bestScore = score;
                    bestOffset = offset;
                }
            }
            // Example: left 10..14 (5 lines), right 20..21 (2 lines), best offset 2 give a removed
            // block left 10..11 with empty right 20..19, a modified block left 12..13 against
            // 20..21, and a removed block left 14..14 with empty right 22..21; an empty side is
            // written as to = from - 1.
            int lf = block.getLeftFrom();
            int rf = block.getRightFrom();
            int longEnd = leftLonger ? block.getLeftTo() : block.getRightTo();
            if (leftLonger) {
                if (bestOffset > 0) {
                    result.add(new DiffRange(lf, lf + bestOffset - 1, rf, rf - 1));
                }
                result.add(new DiffRange(lf + bestOffset, lf + bestOffset + shortCount - 1, rf, block.getRightTo()));
                if (lf + bestOffset + shortCount <= longEnd) {
                    result.add(new DiffRange(lf + bestOffset + shortCount, longEnd, block.getRightTo() + 1, block.getRightTo()));
                }
            } else {
                // The right-longer case mirrors the left one, producing added blocks before and
                // after the matched window.
                if (bestOffset > 0) {
                    result.add(new DiffRange(lf, lf - 1, rf, rf + bestOffset - 1));
                }
                result.add(new DiffRange(lf, block.getLeftTo(), rf + bestOffset, rf + bestOffset + shortCount - 1));
                if (rf + bestOffset + shortCount <= longEnd) {
                    result.add(new DiffRange(block.getLeftTo() + 1, block.getLeftTo(), rf + bestOffset + shortCount, longEnd));
                }
            }
        }
        return result;
    }

    /** Length of the common start plus the common end of two lines. */
    private static int similarity(@NotNull String a, @NotNull String b) {
        int max = Math.min(a.length(), b.length());
        int prefix = 0;
        while (prefix < max && a.charAt(prefix) == b.charAt(prefix)) {
            prefix++;
        }
        int suffix = 0;
        // The suffix may only use characters the prefix left over, so the two never overlap: "aa"
        // against "aaa" gives prefix 2, suffix 0, score 2.
        while (suffix < max - prefix && a.charAt(a.length() - 1 - suffix) == b.charAt(b.length() - 1 - suffix)) {
            suffix++;
        }
        return prefix + suffix;
    }

    /** A token of a block: its text, the block-relative line and its columns. */
    private static final class Token {
        final String text;
        final int line;
        final int start;
        final int end;
        /**
         * True only for the extra token that tokenize adds for the line's separator.
         */
        final boolean lineEnd;

        Token(String text, int line, int start, boolean lineEnd) {
            this.text = text;
            this.line = line;
            this.start = start;
            this.end = start + text.length();
            this.lineEnd = lineEnd;
        }
    }

    @NotNull
    private static List<Token> tokenize(@NotNull String[] lines, int from, int to, @NotNull Splitter splitter) {
        List<Token> tokens = new ArrayList<>();
        for (int line = from; line <= to; line++) {
            String text = lines[line];
            // The line separator becomes a token of its own, so a changed line end or a join of
            // lines shows up in the token diff.
            String content = ComparisonSettings.stripLineSeparator(text);
            int column = 0;
            for (String token : splitter.split(content)) {
                // The column is the running sum of the lengths of the line's earlier tokens, and
                // the line is counted from from.
                tokens.add(new Token(token, line - from, column, false));
                column += token.length();
            }
            if (content.length() < text.length()) {
                tokens.add(new Token(text.substring(content.length()), line - from, column, true));
            }
        }
        return tokens;
    }

    @NotNull
    private static int[] toIds(@NotNull List<Token> tokens, @NotNull Map<String, Integer> ids, @NotNull ComparisonSettings settings) {
        int[] result = new int[tokens.size()];
        for (int i = 0; i < result.length; i++) {
            Token token = tokens.get(i);
            // The map is shared by both sides, so equal keys on left and right get the same id,
            // and ids are dense because a new one is the map's size: left "a", " ", "b" give 0, 1,
            // 2, then right "b", "c" give 2, 3. Every line end is keyed as "\n" when separators
            // are ignored, so "\r\n" and "\n" match.
            String key = token.lineEnd && settings.isIgnoreLineSeparators() ? "\n" : token.text;
            if (settings.isIgnoreCase()) {
                key = key.toLowerCase(Locale.ROOT);
            }
            Integer id = ids.get(key);
            if (id == null) {
                id = ids.size();
                ids.put(key, id);
            }
            result[i] = id;
        }
        return result;
    }

    @Nullable
    private static SlotEntry innerDiff(@NotNull DiffRange block, @NotNull String[] left, @NotNull String[] right, @NotNull Splitter splitter,
                                       @NotNull ComparisonSettings settings, @NotNull CancelCheck cancelCheck) throws CancelledException {
        List<Token> leftTokens = tokenize(left, block.getLeftFrom(), block.getLeftTo(), splitter);
        List<Token> rightTokens = tokenize(right, block.getRightFrom(), block.getRightTo(), splitter);
        // Past MAX_INNER_TOKENS the block gets no entry at all, which keeps the token diff
        // bounded.
        if (leftTokens.size() + rightTokens.size() > MAX_INNER_TOKENS) {
            return null;
        }
        Map<String, Integer> ids = new HashMap<>();
        int[] a = toIds(leftTokens, ids, settings);
        int[] b = toIds(rightTokens, ids, settings);
        // Changes are ranges of token indexes into a and b, an empty side again being to = from -
        // 1.
        List<DiffRange> changes = DiffRunner.diff(a, b, cancelCheck, settings.getLimits().getLimit());

        List[] leftSlots = new List[block.getLeftCount()];
        List[] rightSlots = new List[block.getRightCount()];
        boolean any = false;
        for (DiffRange change : changes) {
            int[] l = position(leftTokens, change.getLeftFrom(), change.getLeftTo(), left, block.getLeftFrom());
            int[] r = position(rightTokens, change.getRightFrom(), change.getRightTo(), right, block.getRightFrom());
            String leftText = text(left, block.getLeftFrom(), l);
            String rightText = text(right, block.getRightFrom(), r);
            // When any whitespace is ignored, a change that is only whitespace on both sides is
            // dropped.
            if (settings.getWhitespace() != WhitespaceIgnoreType.IGNORE_NONE && leftText.isBlank() && rightText.isBlank()) {
                continue;
            }
            // Trimming narrows a change to the characters that differ: whole tokens "count1"
            // against "count2" give prefix 5, so the segments shrink to "1" and "2". The scans
            // stop at \r and \n, which keeps the prefix on the first line and the suffix on the
            // last, so the columns can be shifted in place.
            if (settings.isTrimInnerLineChanges() && !leftText.isEmpty() && !rightText.isEmpty()) {
                int prefix = 0;
                int max = Math.min(leftText.length(), rightText.length());
                while (prefix < max && leftText.charAt(prefix) == rightText.charAt(prefix) && !isLineBreak(leftText.charAt(prefix))) {
                    prefix++;
                }
                int suffix = 0;
                while (suffix < max - prefix && leftText.charAt(leftText.length() - 1 - suffix) == rightText.charAt(rightText.length() - 1 - suffix)
                        && !isLineBreak(leftText.charAt(leftText.length() - 1 - suffix))) {
                    suffix++;
                }
                // When the shared prefix and suffix cover both texts completely, nothing is left
                // to mark and the change is skipped.
                if (prefix + suffix == max && leftText.length() == rightText.length()) {
                    continue;
                }
                l[1] += prefix;
                r[1] += prefix;
                l[3] -= suffix;
                r[3] -= suffix;
            }
            // The other side's text is read after trimming, so each segment carries exactly the
            // text it stands against.
            addSegments(leftSlots, l, r, left, block.getLeftFrom(), text(right, block.getRightFrom(), r));
            addSegments(rightSlots, r, l, right, block.getRightFrom(), text(left, block.getLeftFrom(), l));
            any = true;
        }
        // Slots are indexed by block-relative line; lines without segments stay null.
        return any ? new SlotEntry(block.getLeftFrom(), block.getRightFrom(), new SlotEntry.Content(leftSlots, rightSlots)) : null;
    }

    private static boolean isLineBreak(char c) {
        return c == '\n' || c == '\r';
    }

    /**
     * {startLine, startColumn, endLine, endColumn} (block-relative, end column exclusive) of the tokens [from, to];
     * for an empty range (to == from - 1) the point where tokens would be inserted.
     */
    @NotNull
    private static int[] position(@NotNull List<Token> tokens, int from, int to, @NotNull String[] lines, int blockStart) {
        // A non-empty range runs from the first token's start to the last token's end, possibly
        // across lines.
        if (to >= from) {
            Token first = tokens.get(from);
            Token last = tokens.get(to);
            return new int[]{first.line, first.start, last.line, last.end};
        }
        // An empty range inside the tokens points at the start of the token that follows it.
        if (from < tokens.size()) {
            Token next = tokens.get(from);
            return new int[]{next.line, next.start, next.line, next.start};
        }
        if (tokens.isEmpty()) {
            return new int[]{0, 0, 0, 0};
        }
        Token last = tokens.get(tokens.size() - 1);
        // After a final line-end token the point moves to the start of the next line if the file
        // has one; that line can lie past the block, which addSegments guards against.
        if (last.lineEnd && blockStart + last.line + 1 < lines.length) {
            return new int[]{last.line + 1, 0, last.line + 1, 0};
        }
        return new int[]{last.line, last.end, last.line, last.end};
    }

    @NotNull
    private static String text(@NotNull String[] lines, int blockStart, @NotNull int[] pos) {
        // Lines keep their separators, so the joined text of a multi-line span includes its line
        // breaks.
        if (pos[0] == pos[2]) {
            return lines[blockStart + pos[0]].substring(pos[1], pos[3]);
        }
        StringBuilder sb = new StringBuilder(lines[blockStart + pos[0]].substring(pos[1]));
        for (int line = pos[0] + 1; line < pos[2]; line++) {
            sb.append(lines[blockStart + line]);
        }
        sb.append(lines[blockStart + pos[2]], 0, pos[3]);
        return sb.toString();
    }

    /**
     * Adds an {@link InlineSegment} to each line the range {@code own} covers, pointing at {@code other}, whose text
     * is {@code otherText}.
     */
    private static void addSegments(@NotNull List[] slots, @NotNull int[] own, @NotNull int[] other, @NotNull String[] lines, int blockStart,
                                    @NotNull String otherText) {
        TextSpan target = new TextSpan(other[0], other[1], other[2], other[3]);
        // The bound on slots.length drops lines outside the block, such as the next-line point
        // that position can give.
        for (int line = own[0]; line <= own[2] && line < slots.length; line++) {
            int start = line == own[0] ? own[1] : 0;
            int end = line == own[2] ? own[3] : lines[blockStart + line].length();
            // A range ending at column 0 of a later line only touches that line after the previous
            // separator, so no empty segment is added there.
            if (line > own[0] && line == own[2] && end == 0) {
                break;
            }
            if (slots[line] == null) {
                slots[line] = new ArrayList<>();
            }
            ((List<InlineSegment>) slots[line]).add(new InlineSegment(line, start, end, target, otherText.isEmpty() ? null : otherText));
        }
    }
}
