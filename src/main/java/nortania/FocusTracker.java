package nortania;

import org.jetbrains.annotations.Nullable;

/** Tells which of a window's views has the keyboard focus. */
public interface FocusTracker {
    /** The view with the focus, or null if none of the window's views has it. */
    @Nullable
    Object getFocused();
}
