package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application commands the File Manager's actions hand over: comparing
 * and merging the selected paths, and the Help and Preferences commands.
 */
public interface ActionHandler extends DateFormatProvider {

    /** Compare the two directories. */
    void move(@NotNull Path from, @NotNull Path to, @NotNull PanelContext context);

    /** Compare the two files. */
    void copy(@NotNull Path from, @NotNull Path to, @NotNull PanelContext context);

    /** Open the merge (main sync) dialog. */
    void apply(@NotNull PanelContext context);

    void showAbout(@NotNull PanelContext context);

    void checkForNewVersion(@NotNull PanelContext context);

    void checkForLatestBuild(@NotNull PanelContext context);

    void contactSupport(@NotNull PanelContext context);

    void showLicenseAgreement(@NotNull PanelContext context);

    /** Open the Preferences; with a directory, at the Favorites page, adding or editing that directory's favorite. */
    void showPreferences(@Nullable Path directory, @NotNull PanelContext context);

    void register(@NotNull PanelContext context);
}
