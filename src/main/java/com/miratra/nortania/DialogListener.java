/*
 * Receives dialog lifecycle events for a MainController. Only the close event acts: it clears the
 * owner's updateDialog so that the next openSyncDialog builds a new dialog.
 */
package com.miratra.nortania;

import nortania.DialogEvents;

class DialogListener
        implements DialogEvents {
    final MainController owner;

    DialogListener(MainController mainController) {
        super();
        this.owner = mainController;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onClosed() {
        this.owner.updateDialog = null;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFinish() {
    }
}
