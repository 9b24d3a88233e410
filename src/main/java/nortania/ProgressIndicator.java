package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * Shows the progress of a running job as a line of text.
 */
public interface ProgressIndicator {

    /**
     * Show the text, or nothing if it is null; may be called from any thread.
     */
    void setText(@Nullable String text);
}
