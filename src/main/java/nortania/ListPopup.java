package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.app.gui.theme.ColorSource;

/**
 * A popup list of rows, e.g. recent paths; its rows take their colours from the theme set at start-up.
 */
public class ListPopup {
    @Nullable
    private static ColorSource theme;

    public static void setTheme(@NotNull ColorSource colors) {
        theme = colors;
    }
}
