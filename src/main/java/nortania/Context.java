/*
 * Holds one syntax-highlighting mode as fixed values set once in the constructor and read through
 * getters; NONE, which DEFAULT points to, has no keywords, no comment delimiters and an empty
 * quotes string.
 */
package nortania;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A syntax-highlighting mode: its keywords, comment and string delimiters. {@link #NONE} shows plain text.
 */
public final class Context {
    public static final Context NONE = new Context("None", Set.of(), null, null, null, "");
    /**
     * DEFAULT is the same instance as NONE, so an identity check against either matches both.
     */
    public static final Context DEFAULT = NONE;

    @NotNull
    private final String name;
    @NotNull
    private final Set<String> keywords;
    /**
     * Null when the mode has no line comment; NONE also leaves both block delimiters null.
     */
    @Nullable
    private final String lineComment;
    @Nullable
    private final String blockCommentStart;
    @Nullable
    private final String blockCommentEnd;
    @NotNull
    private final String quotes;

    public Context(@NotNull String name, @NotNull Set<String> keywords, @Nullable String lineComment,
                   @Nullable String blockCommentStart, @Nullable String blockCommentEnd, @NotNull String quotes) {
        this.name = name;
        // The given set is stored by reference, not copied, so later changes to a mutable set show
        // through getKeywords.
        this.keywords = keywords;
        this.lineComment = lineComment;
        this.blockCommentStart = blockCommentStart;
        this.blockCommentEnd = blockCommentEnd;
        this.quotes = quotes;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public Set<String> getKeywords() {
        return keywords;
    }

    @Nullable
    public String getLineComment() {
        return lineComment;
    }

    @Nullable
    public String getBlockCommentStart() {
        return blockCommentStart;
    }

    @Nullable
    public String getBlockCommentEnd() {
        return blockCommentEnd;
    }

    /** The characters that open and close a string literal. */
    @NotNull
    public String getQuotes() {
        return quotes;
    }

    @Override
    public String toString() {
        // The name alone is the text form, so NONE prints as None.
        return name;
    }
}
