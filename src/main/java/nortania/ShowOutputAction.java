package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * "Show Right Directory" of the profile list's context menu: opens the right directory of the selected profile in
 * the desktop's file manager.
 */
final class ShowOutputAction extends ProfileDirectoryAction {

    ShowOutputAction(@NotNull TableSelection selection, @NotNull ResultsTable table, @NotNull PanelContext context) {
        super("Show &Right Directory", false, selection, table, context);
    }
}
