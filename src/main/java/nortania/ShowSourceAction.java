package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * "Show Left Directory" of the profile list's context menu: opens the left directory of the selected profile in
 * the desktop's file manager.
 */
final class ShowSourceAction extends ProfileDirectoryAction {

    ShowSourceAction(@NotNull TableSelection selection, @NotNull ResultsTable table, @NotNull PanelContext context) {
        super("Show &Left Directory", true, selection, table, context);
    }
}
