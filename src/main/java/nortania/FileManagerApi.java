package nortania;

import java.nio.file.Path;
import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's commands as the File Manager's windows call them: compares, the welcome dialog, the About, options,
 * update and licence dialogs, the support page; and the date format, the window title and the settings changes.
 */
public interface FileManagerApi extends DateFormatProvider {

    /** Compares the two directories. */
    void syncPaths(@Nullable Path leftPath, @Nullable Path rightPath, @NotNull PanelContext panel);

    /** Compares the two files. */
    void copyPaths(Path leftPath, Path rightPath, @NotNull PanelContext panel);

    /** Opens the welcome (compare) dialog. */
    void openMainSync(@NotNull PanelContext panel);

    /** Opens the Preferences; with a directory, at the Favorites page, adding or editing that directory's favorite. */
    void openSinglePath(@Nullable Path directory, @NotNull PanelContext panel);

    /** Shows the About dialog. */
    void runFileOperation(@NotNull PanelContext panel);

    /** Shows the licence agreement. */
    void showOptions(@NotNull PanelContext panel);

    /** Checks for a new version. */
    void runRemote(@NotNull PanelContext panel);

    /** Checks for the latest build, previews included. */
    void runCompare(@NotNull PanelContext panel);

    /** Opens the support page in the web browser. */
    void openWebBrowser(@NotNull PanelContext panel);

    /** Opens the licence panel to register. */
    void openDiffView(@NotNull PanelContext panel);

    @Override
    @NotNull
    DateFormat getDateFormat();

    void addListener(PreferencesListener listener);

    void removeListener(PreferencesListener listener);

    /** Appends the program's name and version to a window title. */
    void appendVersion(StringBuilder title);

    /** Returns the directory the File Manager opens first. */
    @NotNull
    Path getRootPath();
}
