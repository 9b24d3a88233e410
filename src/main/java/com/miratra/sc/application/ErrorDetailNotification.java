/*
 * Notification created by ErrorTestNotification's add action; it keeps a reference back to that
 * notification and renders one fixed line of text.
 */
package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

import nortania.CellWriter;
import nortania.Notification;
import nortania.NotificationGroup;
import nortania.NotificationSeverity;
import nortania.NotificationsHost;

/*package*/ class ErrorDetailNotification extends Notification {
    final ErrorTestNotification owner;

    /*package*/ ErrorDetailNotification(ErrorTestNotification owner, String id, String title, String body, NotificationSeverity severity, NotificationGroup group, boolean uiMode, NotificationsHost source) {
        super(id, title, body, severity, group, uiMode, source);
        this.owner = owner;
    }

    @Override
    public void render(@NotNull CellWriter writer) {
        writer.write(" dfk fk sfjsd fd fs lf dfj ksdjf sdk fksdkf dskf s non-breakable-spaces\u00A0should\u00A0not\u00A0be\u00A0wrapped fdsfj dksfj sdkfj sdfj sdkf ksdjfksdj fkd sfksd f");
    }
}
