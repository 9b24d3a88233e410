/*
 * Named task that refreshes the application's workspace when run; WriteSettingsAction creates it
 * under the name "Write Settings".
 */
package com.miratra.nortania;

import nortania.AbstractTask;

class WriteSettingsTask extends AbstractTask {
    final MainController application;
    final WriteSettingsAction owner;

    WriteSettingsTask(final WriteSettingsAction owner, final String name, final MainController application) {
        super(name);
        this.owner = owner;
        this.application = application;
    }

    @Override
    protected void run() {
        this.application.getWorkspace().refresh();
    }
}
