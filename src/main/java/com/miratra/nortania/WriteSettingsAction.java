/*
 * Menu action that registers a WriteSettingsTask named "Write Settings" for its application when
 * constructed and fills menus on demand. populateMenu builds a fresh menu builder and action set
 * from the application's settings loader each time, lets MenuContributions add actions, updates
 * them and writes them into the given menu.
 */
package com.miratra.nortania;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

import nortania.AbstractMenuAction;
import nortania.ActionSet;
import nortania.AppContext2;
import nortania.BuildInfo;
import nortania.FileManager;
import nortania.MenuContributions;
import nortania.TaskRegistry;

final class WriteSettingsAction extends AbstractMenuAction {
    private final MainController application;

    public WriteSettingsAction(@NotNull final MainController application) {
        super(BuildInfo.getInstance());
        this.application = application;
        // Registration happens in the constructor, so each new instance registers another task.
        TaskRegistry.register(new WriteSettingsTask(this, "Write Settings", application));
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onRefresh(final FileManager controller) {
    }

    @Override
    public void populateMenu(@NotNull final Menu menu, final FileManager controller) {
        final MenuBuilder factory = new MenuBuilder(this.application.getSettingsLoader().getBundles());
        final ActionSet actionSet = new ActionSet(factory.getRoot(), this.application.getSettingsLoader());
        MenuContributions.contribute(actionSet, this.application, null, AppContext2.getInstance().getPanelContext());
        actionSet.update();
        factory.fill(menu, actionSet.getActions());
    }
}
