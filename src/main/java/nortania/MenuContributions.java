package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.nortania.ExitMenuItem;
import com.miratra.nortania.MainController;

/**
 * Adds the actions of the program's own menu to an action set: "About", an optional extra action, and "Exit".
 */
public final class MenuContributions {

    public static final ActionKey ABOUT = ActionKey.of("about");
    public static final ActionKey EXTRA = ActionKey.of("extra");
    public static final ActionKey EXIT = ActionKey.of("exit");

    private MenuContributions() {
    }

    /**
     * @param extra an action shown between "About" and "Exit", or null for none
     * @param context the window the actions' dialogs belong to
     */
    public static void contribute(@NotNull ActionSet actions, @NotNull MainController application,
                                  @Nullable Action extra, @NotNull PanelContext context) {
        actions.registerAction(ABOUT, new AboutAction(application.getFileOperations(), context));
        if (extra != null) {
            actions.registerAction(EXTRA, extra);
        }
        actions.registerAction(EXIT, new ExitMenuItem(application.getMainWindow()));
    }
}
