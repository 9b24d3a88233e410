package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * Gives a change stripe the comparison it edits.
 */
interface BarSource {
    /** @return the comparison shown, or null while none is loaded */
    @Nullable
    ComparisonPane getActivePane();
}
