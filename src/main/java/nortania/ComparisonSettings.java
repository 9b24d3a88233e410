/*
 * Holds the fixed diff options of a file compare and turns them into a line comparator that maps
 * each line to the text actually compared. Equality and hashing cover all six fields, so
 * isSameSettings tells whether two settings differ, with two nulls counting as the same. The
 * settings also act as a one-node tree: getRoot returns this object, and getStatus is 1 when the
 * settings differ from those built from a newly made CompareOptions, else 0.
 */
package nortania;

import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The options of a file compare's diff (made by {@link CompareOptions#toComparisonSettings()}). */
public final class ComparisonSettings implements GroupCollection, TreeNode {
    @NotNull
    private final WhitespaceIgnoreType whitespace;
    private final boolean ignoreCase;
    private final boolean ignoreLineSeparators;
    private final boolean trimInnerLineChanges;
    @NotNull
    private final IdentifierStyle innerLineStyle;
    @NotNull
    private final ChangeBlockOptions blockOptions;

    public ComparisonSettings(@NotNull WhitespaceIgnoreType whitespace, boolean ignoreCase, boolean ignoreLineSeparators,
                              boolean trimInnerLineChanges, @NotNull IdentifierStyle innerLineStyle,
                              @NotNull ChangeBlockOptions blockOptions) {
        this.whitespace = whitespace;
        this.ignoreCase = ignoreCase;
        this.ignoreLineSeparators = ignoreLineSeparators;
        this.trimInnerLineChanges = trimInnerLineChanges;
        this.innerLineStyle = innerLineStyle;
        this.blockOptions = blockOptions;
    }

    public static boolean isSameSettings(@Nullable ComparisonSettings a, @Nullable ComparisonSettings b) {
        return Objects.equals(a, b);
    }

    @NotNull
    public WhitespaceIgnoreType getWhitespace() {
        return whitespace;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public boolean isIgnoreLineSeparators() {
        return ignoreLineSeparators;
    }

    public boolean isTrimInnerLineChanges() {
        return trimInnerLineChanges;
    }

    @NotNull
    public IdentifierStyle getInnerLineStyle() {
        return innerLineStyle;
    }

    @NotNull
    public ChangeBlockOptions getBlockOptions() {
        return blockOptions;
    }

    /** Compares lines without what the options ignore (line end, whitespace, case). */
    @NotNull
    public LineComparator getComparator() {
        // Each line is normalised in a fixed order: line separator first, then whitespace, then
        // case; two lines count as equal when their normalised texts match.
        return line -> {
            String text = line;
            if (ignoreLineSeparators) {
                text = stripLineSeparator(text);
            }
            text = whitespace.strip(text);
            if (ignoreCase) {
                // Locale.ROOT keeps the lower-casing the same whatever the default locale is, so
                // the dotted and dotless i of some locales do not change results.
                text = text.toLowerCase(Locale.ROOT);
            }
            return text;
        };
    }

    @NotNull
    public DiffLimits getLimits() {
        return DiffLimits.DEFAULT;
    }

    @NotNull
    static String stripLineSeparator(@NotNull String line) {
        // Drops at most one trailing "\n" and then at most one "\r": "a\r\n", "a\n" and "a\r" all
        // give "a", but "a\n\r" gives "a\n"; the end > 0 checks make an empty line stay empty.
        int end = line.length();
        if (end > 0 && line.charAt(end - 1) == '\n') {
            end--;
        }
        if (end > 0 && line.charAt(end - 1) == '\r') {
            end--;
        }
        return line.substring(0, end);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComparisonSettings)) {
            return false;
        }
        ComparisonSettings that = (ComparisonSettings) o;
        // The enum fields are compared by identity; blockOptions needs equals, and the
        // constructor's @NotNull keeps it from being null.
        return whitespace == that.whitespace && ignoreCase == that.ignoreCase && ignoreLineSeparators == that.ignoreLineSeparators
                && trimInnerLineChanges == that.trimInnerLineChanges && innerLineStyle == that.innerLineStyle
                && blockOptions.equals(that.blockOptions);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal settings get equal hashes.
        return Objects.hash(whitespace, ignoreCase, ignoreLineSeparators, trimInnerLineChanges, innerLineStyle, blockOptions);
    }

    /**
     * The settings are the one group of their tree.
     */
    @NotNull
    @Override
    public TreeNode getRoot() {
        return this;
    }

    @Override
    public int getStatus() {
        // A default settings object is built on every call, so the status follows the current
        // defaults of CompareOptions.
        return isSameSettings(this, new CompareOptions().toComparisonSettings()) ? 0 : 1;
    }
}
