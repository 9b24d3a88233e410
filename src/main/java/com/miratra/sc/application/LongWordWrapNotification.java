/*
 * Notification that mixes plain and bold text, then puts one long slash-separated token with no
 * spaces on its own line, testing how the writer handles a word longer than a line.
 */
package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

import nortania.CellWriter;
import nortania.Notification;
import nortania.NotificationGroup;
import nortania.NotificationSeverity;
import nortania.NotificationsHost;

/*package*/ class LongWordWrapNotification extends Notification {
    final NotificationsHost owner;

    /*package*/ LongWordWrapNotification(NotificationsHost owner, String id, String title, String body, NotificationSeverity severity, NotificationGroup group, boolean uiMode, NotificationsHost source) {
        super(id, title, body, severity, group, uiMode, source);
        this.owner = owner;
    }

    @Override
    public void render(@NotNull CellWriter writer) {
        writer.write("This is a longer text with short words. The next line will contain a ");
        writer.writeBold("long");
        writer.write(" word which must not be wrapped.");
        // Starts the long token on a fresh line after the sentence.
        writer.newLines(1);
        writer.write("dfksdjfkjsdkfjdsjfkdsjfjj/fsdjfksdkfjsdf7/fjdskfsdkfjfdsjfkdsfksdkjf/fdshfjdhsjfhsdfsdhflsfj");
    }
}
