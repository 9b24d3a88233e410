/*
 * Notification that lists the settings files that failed to load in bold, as an English series,
 * then says backup copies were made. The plural forms of "Settings file" and of the backup
 * sentence depend on the size of settingsFiles, while the names shown come from fileNames.
 */
package com.miratra.sc.application;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import nortania.CellWriter;
import nortania.Notification;
import nortania.NotificationGroup;
import nortania.NotificationSeverity;
import nortania.NotificationsHost;

/*package*/ class SettingsReadErrorNotification extends Notification {
    final NotificationsHost owner;
    final Set settingsFiles;
    final List fileNames;

    /*package*/ SettingsReadErrorNotification(NotificationsHost owner, String id, String title, String body, NotificationSeverity severity, NotificationGroup group, boolean uiMode, NotificationsHost source, Set settingsFiles, List fileNames) {
        super(id, title, body, severity, group, uiMode, source);
        this.owner = owner;
        this.settingsFiles = settingsFiles;
        this.fileNames = fileNames;
    }

    @Override
    public void render(@NotNull CellWriter writer) {
        writer.write("Settings file");
        if (settingsFiles.size() > 1) {
            writer.write("s");
        }
        writer.write(" ");
        final int length = fileNames.size();
        for (int index = 0; index < length; ++index) {
            final String fileName = (String)fileNames.get(index);
            writer.setBold(true);
            writer.write(fileName);
            writer.setBold(false);
            // A comma goes after every name before the last two, "and" goes between the last two,
            // and nothing goes after the last; for names a, b, c this writes a, b and c.
            if (index < length - 2) {
                writer.write(", ");
            } else if (index == length - 2) {
                writer.write(" and ");
            }
        }
        writer.write(" could not be read.");
        writer.newLines(2);
        // Exactly one file gives the singular wording; zero or more than one gives the plural.
        if (settingsFiles.size() == 1) {
            writer.write("A backup file was");
        } else {
            writer.write("Backup files were");
        }
        writer.write(" created for further investigation.");
    }
}
