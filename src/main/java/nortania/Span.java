package nortania;

import org.jetbrains.annotations.NotNull;

/** The syntax class of one character of a line (plain text, keyword, comment, string, number). */
public class Span {
    public static final Span PLAIN = new Span("plain");
    public static final Span KEYWORD = new Span("keyword");
    public static final Span COMMENT = new Span("comment");
    public static final Span STRING = new Span("string");
    public static final Span NUMBER = new Span("number");

    @NotNull
    private final String name;

    protected Span(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
