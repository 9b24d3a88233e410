/*
 * Tests the wording of the settings-read-error notification by showing it over a real SWT shell
 * and reading back the StyledText of the single popup it opens, for one file and for several
 * files.
 */
package com.miratra.sc.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import nortania.Notification;
import nortania.NotificationSeverity;
import nortania.NotificationsHost;

class NotificationsTest {

    private static Display display;
    private Shell shell;
    private NotificationsHost host;

    @BeforeAll
    static void createDisplay() {
        display = Display.getDefault();
    }

    @BeforeEach
    void openShell() {
        // A fresh 600x400 shell per test serves as the notifications host and is disposed after
        // the test.
        shell = new Shell(display);
        shell.setBounds(100, 100, 600, 400);
        shell.open();
        // The host only supplies this test's shell.
        host = () -> shell;
    }

    @AfterEach
    void closeShell() {
        shell.dispose();
    }

    /** Shows the notification and returns the text of its popup; closes it. */
    private String shown(Notification notification) {
        // Joins every StyledText in the popup with "|". The number of popups is asserted before
        // reading and zero after setVisible(false), so a notification that stays open fails here.
        notification.show();
        final Shell[] popups = shell.getShells();
        assertEquals(1, popups.length, "one popup");
        final List<String> texts = new ArrayList<>();
        collect(popups[0], texts);
        notification.setVisible(false);
        assertEquals(0, shell.getShells().length, "closed");
        return String.join("|", texts);
    }

    private static void collect(Composite composite, List<String> texts) {
        for (Control child : composite.getChildren()) {
            if (child instanceof StyledText) {
                texts.add(((StyledText) child).getText());
            } else if (child instanceof Composite) {
                collect((Composite) child, texts);
            }
        }
    }

    @Test
    void settingsReadErrorNamesTheFilesWithOneOrSeveralBackups() {
        // With one file and a title, the title comes first, then singular wording. With three
        // files and a null title, the names are joined as "a.xml, b.xml and c.xml", the wording is
        // plural and there is no title line.
        assertEquals("Settings could not be read\n\nSettings file settings.xml could not be read.\n\n"
                     + "A backup file was created for further investigation.",
                shown(new SettingsReadErrorNotification(host, "settings", null, "Settings could not be read",
                        NotificationSeverity.ERROR, null, true, host, Set.of("a"), List.of("settings.xml"))));
        assertEquals("Settings files a.xml, b.xml and c.xml could not be read.\n\n"
                     + "Backup files were created for further investigation.",
                shown(new SettingsReadErrorNotification(host, "settings", null, null, NotificationSeverity.ERROR,
                        null, true, host, Set.of("a", "b", "c"), List.of("a.xml", "b.xml", "c.xml"))));
    }
}
