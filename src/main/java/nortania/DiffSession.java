package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the take actions of a file compare need from its window: the comparison shown, running an edit of it, and
 * showing it again afterwards.
 */
interface DiffSession {
    /** Runs the action of a take at once. */
    Consumer<Runnable> DEFAULT_CALLBACK = Runnable::run;

    /** @return the comparison shown, or null while none is loaded */
    @Nullable
    ComparisonPane getComparison();

    /**
     * Runs an edit of the comparison's files.
     *
     * @param side the side taken from (true: left, false: right), or null for the unified view
     */
    void runMerge(@NotNull Runnable merge, @Nullable Boolean side);

    /** Compares the edited files again. */
    void refresh();

    /** Shows the comparison, the caret in the given side. */
    void showComparison(@NotNull ComparisonPane comparison, boolean left);
}
