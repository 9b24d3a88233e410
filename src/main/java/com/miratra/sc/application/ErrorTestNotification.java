/*
 * Notification that renders fixed text followed by Remove and Add links and reacts to their action
 * ids. Remove hides this notification; any other action, Add included, builds and shows a new
 * ErrorDetailNotification with error severity, numbered by a counter in this instance.
 */
package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

import nortania.CellWriter;
import nortania.Notification;
import nortania.NotificationGroup;
import nortania.NotificationSeverity;
import nortania.NotificationsHost;
import nortania.SyncRegistry;

/*package*/ class ErrorTestNotification extends Notification {
    final NotificationsHost owner;
    final SyncRegistry handler;

    /*package*/ ErrorTestNotification(NotificationsHost owner, String id, String title, String body, NotificationSeverity severity, NotificationGroup group, boolean uiMode, NotificationsHost source, SyncRegistry handler) {
        super(id, title, body, severity, group, uiMode, source);
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void render(@NotNull CellWriter writer) {
        writer.write(" dfk fk sfjsd fd fs lf dfj ksdjf sdk fksdkf dskf s non-breakable-spaces\u00A0should\u00A0not\u00A0be\u00A0wrapped fdsfj dksfj sdkfj sdfj sdkf ksdjfksdj fkd sfksd f");
        writer.newLines(2);
        writer.writeLink("Remove", "remove");
        // A no-break space separates the two links without allowing a line break between them.
        writer.write("\u00A0");
        writer.writeLink("Add", "add");
    }

    /**
     * Counts the detail notifications this instance has created; the post-increment below yields
     * ids error0, error1, and so on.
     */
    private int errorCount;

    @Override
    public void performAction(@NotNull String action) {
        // Only the exact string remove hides the notification; every other action string falls
        // into the add branch.
        if (action.equals("remove")) {
            setVisible(false);
        } else {
            // The detail gets a null title and group, uiMode true, and this instance's handler
            // registry as its source.
            ErrorDetailNotification notification = new ErrorDetailNotification(this, "error" + errorCount++, null,
                    "Information fjksdf sdkj fksdj fkjdsj fkds jfkdf sdjf sdfj sdjf sdfj sdjfjsd fkdsjf sdj f jsdf jsd jfsjdf sdj fsj df sdjf sdjf sdf sdfjsd fsdj fl sdjlfjsdl",
                    NotificationSeverity.ERROR, null, true, handler);
            notification.show();
        }
    }
}
