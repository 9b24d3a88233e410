/*
 * Notification about a support period that has ended or is about to end, chosen by supportExpired,
 * with a purchase link, then a countdown and a close hint from the base class. The link's action
 * id comes from actionId at construction; performAction opens the purchase-update command's URL
 * for that id and passes any other action to the base class.
 */
package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

import nortania.BrowserLauncher;
import nortania.BuildInfo;
import nortania.CellWriter;
import nortania.CommandSetup;
import nortania.LicenseFormat;
import nortania.Notification;
import nortania.NotificationGroup;
import nortania.NotificationSeverity;
import nortania.NotificationsHost;

/*package*/ class SupportExpiredNotification extends Notification {
    final NotificationsHost owner;
    final boolean supportExpired;
    final CommandSetup resources;
    /**
     * Field initializers run after the super constructor, so actionId already sees the base
     * notification's state.
     */
    private final String purchaseKey = actionId("purchase-update");

    /*package*/ SupportExpiredNotification(NotificationsHost owner, String id, String title, String body, NotificationSeverity severity, NotificationGroup group, boolean uiMode, NotificationsHost source, boolean supportExpired, CommandSetup resources) {
        super(id, title, body, severity, group, uiMode, source);
        this.owner = owner;
        this.supportExpired = supportExpired;
        this.resources = resources;
    }

    @Override
    public void render(@NotNull CellWriter writer) {
        writer.write(supportExpired ? "You may continue to use " + BuildInfo.getProductName() + ", just your support period expired."
                : "You may continue to use " + BuildInfo.getProductName() + ", just your support period will end.");
        writer.newLines(2);
        writer.write("To extend your support, please purchase an update license and upgrade to the latest " + BuildInfo.getProductName() + " version.");
        writer.newLines(2);
        writer.writeLink(LicenseFormat.describe(true), purchaseKey);
        addSeparator(writer);
        addCountdown(writer);
        addSeparator(writer);
        addCloseHint(writer);
    }

    @Override
    public void performAction(@NotNull String action) {
        if (purchaseKey.equals(action)) {
            // The URL is looked up in resources when the link is clicked, not when the
            // notification is rendered.
            BrowserLauncher.openUrl(resources.find("purchase-update").command);
        } else {
            super.performAction(action);
        }
    }

    @Override
    protected void configure() {
        // Passes 7 to setTimeout; the unit is defined by the base class.
        setTimeout(7);
    }

    @Override
    public void onShow() {
        // Each show also marks the notification visible.
        setVisible(true);
    }
}
