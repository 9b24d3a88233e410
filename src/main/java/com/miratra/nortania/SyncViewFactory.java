/*
 * Dialog that keeps the options, run mode, sync target, application context, model and panel
 * factory it was given and builds its content on demand. createDialog wraps the sync options in a
 * SettingsAccess and takes the panel context from AppContext2; in wizard mode it returns a
 * SetupWizard built from these, otherwise the panel factory's content for the sync target.
 */
package com.miratra.nortania;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.ApplicationContext;

import nortania.AbstractDialog;
import nortania.AppContext2;
import nortania.ChoiceResult;
import nortania.ModeSettings;
import nortania.PanelContext;
import nortania.PanelFactory;
import nortania.SettingsAccess;
import nortania.SyncOptions;
import nortania.SyncState;

class SyncViewFactory extends AbstractDialog {
    final SyncOptions syncOptions;
    final ModeSettings runConfig;
    final SyncState syncTarget;
    final ApplicationContext appContext;
    final SyncModel model;
    final PanelFactory panelFactory;
    final NortaNiaApp host;

    SyncViewFactory(final NortaNiaApp host, final SyncOptions options, final ModeSettings config, final SyncState state, final ApplicationContext appContext, final SyncModel model, final PanelFactory panelFactory) {
        this.host = host;
        this.syncOptions = options;
        this.runConfig = config;
        this.syncTarget = state;
        this.appContext = appContext;
        this.model = model;
        this.panelFactory = panelFactory;
    }

    @NotNull
    @Override
    protected ChoiceResult createDialog() {
        final SettingsAccess settings = new SettingsAccess(this.syncOptions);
        final PanelContext panelContext = AppContext2.getInstance().getPanelContext();

        ChoiceResult content;
        // The mode is read on each call, so a change to the run configuration takes effect the
        // next time the content is created.
        if (this.runConfig.isWizardMode()) {
            content = new SetupWizard(this.syncTarget, this.appContext, settings, this.model, this.panelFactory, panelContext);
        } else {
            content = this.panelFactory.create(this.syncTarget, null, panelContext);
        }

        return content;
    }
}
