/*
 * Notification whose body is one fixed sentence of short words written twice, giving text that the
 * renderer has to wrap over several lines.
 */
package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

import nortania.CellWriter;
import nortania.Notification;
import nortania.NotificationGroup;
import nortania.NotificationSeverity;
import nortania.NotificationsHost;

/*package*/ class LongTextNotification extends Notification {
    final NotificationsHost owner;

    /*package*/ LongTextNotification(NotificationsHost owner, String id, String title, String body, NotificationSeverity severity, NotificationGroup group, boolean uiMode, NotificationsHost source) {
        super(id, title, body, severity, group, uiMode, source);
        this.owner = owner;
    }

    @Override
    public void render(@NotNull CellWriter writer) {
        // The two literals are joined at compile time and written in one call, so all line
        // breaking is left to the writer.
        writer.write("This is a longer text with short words. It should be wrapped easily and must not be rendered too long (in the height). " +
                "This is a longer text with short words. It should be wrapped easily and must not be rendered too long (in the height).");
    }
}
