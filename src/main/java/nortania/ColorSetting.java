package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A colour of a {@link ColorScheme}: the user's choice stored under a key of the scheme's {@link ConfigSection}
 * (as #rrggbb), else the colour of the theme applied last.
 */
public final class ColorSetting {
    @NotNull
    private final ConfigSection section;
    @NotNull
    private final String key;
    @Nullable
    private ColorUtil themeColor;

    public ColorSetting(@NotNull ConfigSection section, @NotNull String key) {
        this.section = section;
        this.key = key;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    /** @return the user's colour, else the theme's */
    @NotNull
    public ColorUtil get() {
        final String stored = section.getString(key, null);
        final ColorUtil color = stored != null ? ColorUtil.parse(stored) : null;
        if (color != null) {
            return color;
        }
        if (themeColor == null) {
            throw new IllegalStateException("No theme applied for colour " + key);
        }
        return themeColor;
    }

    /** Stores the user's colour; null returns to the theme's. */
    public void set(@Nullable ColorUtil color) {
        if (color == null) {
            section.putString(key, null);
            return;
        }
        final StringBuilder builder = new StringBuilder();
        color.appendTo(builder);
        section.putString(key, builder.toString());
    }

    void setThemeColor(@NotNull ColorUtil color) {
        themeColor = color;
    }
}
