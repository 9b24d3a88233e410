package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The program's preferences (preferences.yml): the theme, the window shown at the start, the crash-footprint
 * opt-in and the File Manager's application settings.
 */
public interface SettingsValues extends FormListener {

    /**
     * Returns the name of the chosen theme; "auto" follows the system.
     */
    @NotNull
    String getThemeName();

    /**
     * Returns whether the theme follows the system's light or dark mode.
     */
    boolean isThemeAuto();

    /**
     * Returns the window shown at a start without paths: true for the File Manager, false for the welcome window.
     */
    boolean getInitialWindow();

    void setInitialWindow(boolean showFileManager);

    /**
     * Returns whether a start without paths shows the File Manager.
     */
    boolean isShowFileManager();

    /**
     * Returns whether the user has not yet chosen whether crash footprints are sent.
     */
    boolean shouldConfigureBugReporting();

    @NotNull
    AppSettings getApplicationSettings();

    /**
     * Returns the store the setup's crash-footprint choice is saved into.
     */
    @NotNull
    OptionStore getOptionStore();

    /**
     * Returns the theme loader that applies the chosen theme file to the display.
     */
    @NotNull
    ThemeLoader getThemeManager();

    @NotNull
    ModeSettings getModeSettings();

    /**
     * Returns whether the program checks for updates by itself.
     */
    @NotNull
    UpdateSettings getUpdateState();

    @NotNull
    UpdateContext getUpdateContext();

    /**
     * Returns whether the update check offers preview builds too.
     */
    @NotNull
    PreviewOptIn getColorScheme();

    /**
     * Returns the crash-footprint opt-in.
     */
    @NotNull
    FormListener getListener();
}
