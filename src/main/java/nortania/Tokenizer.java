/*
 * Marks each character of each line as plain, comment, string, keyword or number, using the
 * context's comment markers, quote characters and keywords. tokenize runs tokenizeLine over the
 * lines in order, passing whether a block comment is still open on to the next line unless
 * lineByLine is set. It then wraps the filled arrays in a SpanSource.
 */
package nortania;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/** Gives each character of a text its syntax {@link Span} after a {@link Context}. */
public final class Tokenizer {
    private Tokenizer() {
    }

    /**
     * @param lineByLine whether each line is taken alone; if false, a block comment left open on one line goes on
     *                   on the next lines
     */
    @NotNull
    public static SpanSource tokenize(@NotNull LineSource lines, @NotNull Context context, boolean lineByLine) {
        Span[][] spans = new Span[lines.getLineCount()][];
        boolean inComment = false;
        for (int i = 0; i < spans.length; i++) {
            String line = lines.getLine(i);
            spans[i] = new Span[line.length()];
            // The open-comment state must flow in line order, so lines are tokenized one after
            // another; with lineByLine it is reset to false after each line.
            inComment = tokenizeLine(line, context, spans[i], inComment) && !lineByLine;
        }
        return new SpanSource() {
            @Override
            public int getLineCount() {
                return spans.length;
            }

            @NotNull
            @Override
            public Span[] getSpans(int line) {
                return spans[line];
            }
        };
    }

    /** Fills the spans of one line; returns whether a block comment is still open at its end. */
    private static boolean tokenizeLine(@NotNull String line, @NotNull Context context, @NotNull Span[] spans, boolean inComment) {
        // Everything not matched below stays PLAIN, including identifiers that are not keywords.
        Arrays.fill(spans, Span.PLAIN);
        String lineComment = context.getLineComment();
        String blockStart = context.getBlockCommentStart();
        String blockEnd = context.getBlockCommentEnd();
        int i = 0;
        while (i < line.length()) {
            if (inComment) {
                // Without a block end marker an open comment never closes, so the rest of the line
                // is comment; blockEnd.length() is only read when an end was found.
                int end = blockEnd != null ? line.indexOf(blockEnd, i) : -1;
                int stop = end < 0 ? line.length() : end + blockEnd.length();
                Arrays.fill(spans, i, stop, Span.COMMENT);
                i = stop;
                inComment = end < 0;
                continue;
            }
            char c = line.charAt(i);
            if (lineComment != null && line.startsWith(lineComment, i)) {
                Arrays.fill(spans, i, line.length(), Span.COMMENT);
                return false;
            }
            if (blockStart != null && line.startsWith(blockStart, i)) {
                Arrays.fill(spans, i, i + blockStart.length(), Span.COMMENT);
                // The search for the end starts after the start marker, so the two markers never
                // share characters.
                i += blockStart.length();
                inComment = true;
                continue;
            }
            if (context.getQuotes().indexOf(c) >= 0) {
                int end = i + 1;
                while (end < line.length() && line.charAt(end) != c && line.charAt(end) != '\n' && line.charAt(end) != '\r') {
                    // A backslash skips the next character, so an escaped quote does not end the
                    // string; a string without its closing quote runs to the line end, which the
                    // min below clamps.
                    end += line.charAt(end) == '\\' && end + 1 < line.length() ? 2 : 1;
                }
                end = Math.min(end + 1, line.length());
                Arrays.fill(spans, i, end, Span.STRING);
                i = end;
                continue;
            }
            if (Character.isJavaIdentifierStart(c)) {
                int end = i + 1;
                while (end < line.length() && Character.isJavaIdentifierPart(line.charAt(end))) {
                    end++;
                }
                if (context.getKeywords().contains(line.substring(i, end))) {
                    Arrays.fill(spans, i, end, Span.KEYWORD);
                }
                i = end;
                continue;
            }
            if (Character.isDigit(c)) {
                int end = i + 1;
                // Letters and dots are taken in, so 0x1F or 3.14 form one token; they are coloured
                // only when the context has keywords.
                while (end < line.length() && (Character.isLetterOrDigit(line.charAt(end)) || line.charAt(end) == '.')) {
                    end++;
                }
                if (!context.getKeywords().isEmpty()) {
                    Arrays.fill(spans, i, end, Span.NUMBER);
                }
                i = end;
                continue;
            }
            i++;
        }
        return inComment;
    }
}
