/*
 * Notification telling the user that their license does not cover the running product version,
 * followed by a link whose label and target come from the free-updates-expired command entry.
 * Clicking the link passes its action string, the entry's command value, to the browser launcher.
 */
package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

import nortania.BrowserLauncher;
import nortania.BuildInfo;
import nortania.CellWriter;
import nortania.CommandEntry;
import nortania.CommandSetup;
import nortania.Notification;
import nortania.NotificationGroup;
import nortania.NotificationSeverity;
import nortania.NotificationsHost;

/*package*/ class FreeUpdatesExpiredNotification extends Notification {
    final NotificationsHost owner;
    final CommandSetup resources;

    /*package*/ FreeUpdatesExpiredNotification(NotificationsHost owner, String id, String title, String body, NotificationSeverity severity, NotificationGroup group, boolean uiMode, NotificationsHost source, CommandSetup resources) {
        super(id, title, body, severity, group, uiMode, source);
        this.owner = owner;
        this.resources = resources;
    }

    @Override
    public void render(@NotNull CellWriter writer) {
        // The entry is looked up on every render, and find must return one here, because its label
        // and command fields are read directly.
        final CommandEntry command = resources.find("free-updates-expired");
        writer.write("Your license does not cover this " + BuildInfo.getProductName() + " version. You may evaluate it free of charge.");
        writer.newLines(2);
        writer.writeLink(command.label, command.command);
    }

    @Override
    public void performAction(@NotNull String command) {
        // Every action is treated as a URL; the only link written carries command.command.
        BrowserLauncher.openUrl(command);
    }
}
