package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which lines are equal: two lines are equal when their keys are equal.
 */
public interface LineComparator {
    LineComparator EXACT = line -> line;

    /** The form of the line that is compared (line end, whitespace or case removed as the options say). */
    @NotNull
    String key(@NotNull String line);
}
