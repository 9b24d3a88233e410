package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Runs an update check the user asked for from the Help menu.
 */
public final class RemoteRunner {

    private RemoteRunner() {
    }

    /**
     * @param latestBuild true for "Check for Latest Build" (the channel's newest build), false for "Check for New
     *     Version".
     */
    public static void run(@NotNull UpdateCheckService service, @NotNull UpdateContext context, boolean latestBuild,
                           @NotNull PanelContext panel) {
        if (latestBuild) {
            service.runLatest(context, panel);
        } else {
            service.run(context, panel);
        }
    }
}
