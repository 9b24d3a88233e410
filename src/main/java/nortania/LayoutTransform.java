/*
 * Declares a mapping from a layout hint and a visibility to a new visibility.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public interface LayoutTransform
{
    @NotNull
    LineVisibility transform( @NotNull DiffAlignment layoutHint, @NotNull LineVisibility source );
}
