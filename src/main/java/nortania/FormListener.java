package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The state of an option or a task as a form sees it: whether it is on, and its name.
 * The crash-footprint form takes the state of its checkbox from it; the background threads take their name from it.
 */
public interface FormListener {

    /**
     * Returns whether the option is on (the task is ready).
     */
    boolean isEnabled();

    /**
     * Returns the name of the option or task; may be empty.
     */
    @NotNull
    String getName();
}
