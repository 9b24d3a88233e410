package com.miratra.sc.application;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import nortania.Action;
import nortania.BrowserLauncher;
import nortania.MessageDialogs;
import nortania.PanelContext;

/**
 * The program's own items of the system's application menu (after Preferences).
 */
public final class ApplicationActions {

    private ApplicationActions() {
    }

    /**
     * Returns the items for the application: "Show Settings Directory", which opens the directory the settings are
     * kept in, if the application has one.
     */
    @NotNull
    public static List<Action> create(@NotNull Application application, @NotNull PanelContext context) {
        final List<Action> actions = new ArrayList<>();
        if (application instanceof ApplicationContext) {
            final Path directory = ((ApplicationContext) application).getHomeDirectory();
            actions.add(new Action("Show Settings Directory") {
                @Override
                protected void execute() {
                    if (!BrowserLauncher.openUrl(directory.toUri().toString())) {
                        MessageDialogs.showError(null, "Show Settings Directory",
                                                 "The settings directory could not be opened.",
                                                 directory.toString(), false, context);
                    }
                }
            });
        }
        return actions;
    }
}
