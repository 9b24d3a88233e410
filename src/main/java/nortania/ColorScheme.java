package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A set of colours stored in a {@link ConfigSection}: each {@link ColorSetting} gives the user's colour, else the one
 * of the theme (light or dark) applied last. Subclasses declare their settings and set their theme colours in
 * {@link #applyLightTheme()} / {@link #applyDarkTheme()}, calling the base first.
 */
public abstract class ColorScheme {
    @NotNull
    private final ConfigSection settings;

    protected ColorScheme(@NotNull ConfigSection settings) {
        this.settings = settings;
    }

    @NotNull
    protected final ConfigSection getSettings() {
        return settings;
    }

    /** The title of the update check's messages and progress dialog (the program's update title). */
    @NotNull
    public static String getIcon() {
        return UpdateChecker2.title;
    }

    /** The title of the update's progress dialog; see {@link #getIcon()}. */
    @NotNull
    public static String getDialogIcon() {
        return UpdateChecker2.title;
    }

    /** Whether the scheme's setting is on; a colour scheme always is, a yes/no setting overrides this. */
    public boolean isEnabled() {
        return true;
    }

    /** Gives every colour of the scheme its light-theme value (the user's own colours stay). */
    public void applyLightTheme() {
    }

    /** Gives every colour of the scheme its dark-theme value (the user's own colours stay). */
    public void applyDarkTheme() {
    }

    /** Sets the theme's colour of a setting. */
    protected final void setColor(@NotNull ColorSetting setting, @NotNull ColorUtil color) {
        setting.setThemeColor(color);
    }
}
