package nortania;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Makes a font of the theme; the caller owns the font and disposes it.
 */
public interface IFontSource {

    @NotNull
    Font getFont(@NotNull Display display);
}
