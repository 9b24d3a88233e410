package nortania;

import org.jetbrains.annotations.NotNull;

/** The syntax spans of a text, line by line: one {@link Span} per character. */
public interface SpanSource {
    int getLineCount();

    @NotNull
    Span[] getSpans(int line);

    @NotNull
    static Span[][] toSpans(@NotNull SpanSource source) {
        Span[][] spans = new Span[source.getLineCount()][];
        for (int i = 0; i < spans.length; i++) {
            spans[i] = source.getSpans(i);
        }
        return spans;
    }
}
