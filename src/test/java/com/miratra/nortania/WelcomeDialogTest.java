/*
 * Opens the welcome dialog in this JVM through StartedProgram with the welcome window chosen and
 * drives it by setting widget state and firing SWT events. A loopback HttpServer started once for
 * the class answers every request with result=none, so the update check the dialog makes at its
 * start finds no newer version. Modal dialogs opened by a tested action (warnings, the profile
 * manager, the licence panel) are handled by onDialog, which polls from a timer inside their event
 * loop, runs a check on them, records any error as text and closes them; each test then asserts
 * that failure list empty. Profile windows are found through the controller's main window.
 */
package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.miratra.nortania.StartedProgram.find;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;


import nortania.AppWindow;
import nortania.BuildInfo;
import nortania.PanelContext;
import nortania.Profile;
import nortania.ProfileWindow;
import nortania.ViewMode;

/**
 * The welcome dialog ("Classic Welcome-window") as a start without paths opens it: its checks, the directory compare
 * it starts, the profiles list and the profile manager.
 */
class WelcomeDialogTest {

    @TempDir
    Path dir;

    private final Display display = Display.getDefault();
    private MainController controller;
    private SyncModel settings;

    /**
     * Shared by all tests; started in start and stopped in stop.
     */
    private static HttpServer updateServer;

    @BeforeAll
    static void start() throws Exception {
        // the update check at the dialog's start asks a server of this machine, which knows no newer version
        updateServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        updateServer.createContext("/", exchange -> {
            byte[] answer = "result=none\n".getBytes(StandardCharsets.UTF_8);
            // The body's length is declared as the content length before the body is written.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        updateServer.start();
        // The program takes the update server's address from this system property.
        System.setProperty("updateServerUrl", "http://127.0.0.1:" + updateServer.getAddress().getPort() + "/");
        if (BuildInfo.getProductName() == null) {
            BuildInfo.initialize("NortaNia", "NortaNia", "nortania@vendor.example", "sales@vendor.example", "vendor", "vendor");
        }
    }

    @AfterAll
    static void stop() {
        updateServer.stop(0);
        System.clearProperty("updateServerUrl");
    }

    @AfterEach
    void close() {
        for (Shell shell : display.getShells()) {
            shell.dispose();
        }
    }

    /** Builds the program's objects as NortaNiaApp.startApplication does, with the welcome window chosen. */
    private void startProgram() throws Exception {
        // setInitialWindow(false) chooses the welcome dialog over the File Manager before the
        // controller is made.
        StartedProgram program = new StartedProgram(dir, null, null, model -> model.getCompareEngine().setInitialWindow(false));
        settings = program.settings;
        controller = program.controller;
    }

    private Shell openWelcome() {
        // A start without paths; the controller keeps the open dialog in updateDialog, which the
        // test reads back.
        controller.handleRequest(new SyncArguments());
        Shell welcome = controller.updateDialog.getShell();
        assertTrue(welcome.isVisible());
        return welcome;
    }

    /**
     * Runs the event loop until the condition holds or 10 seconds pass; the empty 20 ms timer
     * gives sleep an event to wake on, so the condition is rechecked even when nothing else
     * happens.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The push button (or, with SWT.RADIO, the radio button) whose label starts with the text. */
    private static Button button(Composite composite, int style, String label) {
        for (Button button : find(composite, Button.class)) {
            // The style is tested by bit, so SWT.PUSH or SWT.RADIO picks the kind; ampersands are
            // removed and the ellipsis character becomes three dots, so a label ending in an
            // ellipsis matches a plain-text prefix.
            if ((button.getStyle() & style) != 0
                    && button.getText().replace("&", "").replace("\u2026", "...").startsWith(label)) {
                return button;
            }
        }
        throw new AssertionError(label + " not found");
    }

    private static void press(Composite composite, String label) {
        button(composite, SWT.PUSH, label).notifyListeners(SWT.Selection, new Event());
    }

    /** Types the paths into the welcome dialog's Left and Right fields. */
    private static void type(Shell welcome, Path left, Path right) {
        // The Left field is taken to be the first Text below the dialog and Right the second.
        List<Text> fields = find(welcome, Text.class);
        fields.get(0).setText(left.toString());
        fields.get(1).setText(right.toString());
    }

    /** Runs the check on the next dialog that opens over the parent, then closes that dialog. */
    private void onDialog(Shell parent, String title, Consumer<Shell> check, List<String> failures) {
        // First look after 100 ms, then every 50 ms; a disposed parent ends the polling because no
        // dialog can open over it.
        display.timerExec(100, new Runnable() {
            public void run() {
                if (parent.isDisposed()) {
                    // no dialog opened
                    return;
                }
                // Only direct child shells with the given title that are visible count.
                for (Shell dialog : parent.getShells()) {
                    if (dialog.getText().equals(title) && dialog.isVisible()) {
                        try {
                            check.accept(dialog);
                        } catch (Throwable e) {
                            failures.add(String.valueOf(e));
                        } finally {
                            dialog.close();
                        }
                        return;
                    }
                }
                display.timerExec(50, this);
            }
        });
    }

    /** The texts a dialog shows. */
    private static String texts(Shell dialog) {
        StringBuilder text = new StringBuilder();
        // find with Control.class lists every control depth first; Label, StyledText and Link
        // texts are each ended with a newline.
        for (Control control : find(dialog, Control.class)) {
            if (control instanceof Label) {
                text.append(((Label) control).getText()).append('\n');
            } else if (control instanceof StyledText) {
                text.append(((StyledText) control).getText()).append('\n');
            } else if (control instanceof Link) {
                text.append(((Link) control).getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** Presses Compare with the paths typed in; returns what the warning that opens says, or null if none opens. */
    private String compare(Shell welcome, Path left, Path right) {
        type(welcome, left, right);
        List<String> shown = new ArrayList<>();
        List<String> failures = new ArrayList<>();
        // Warnings of the dialog carry the product name as their title.
        onDialog(welcome, "NortaNia", dialog -> shown.add(texts(dialog)), failures);
        press(welcome, "Compare");
        display.timerExec(0, () -> { });
        assertEquals(List.of(), failures);
        // The first warning's texts, or null when Compare passed its checks and opened no warning.
        return shown.isEmpty() ? null : shown.get(0);
    }

    private ProfileWindow openWindow() {
        // The first profile window whose shell is not disposed, or null.
        for (AppWindow window : controller.getMainWindow().getWindows()) {
            if (window instanceof ProfileWindow && !window.getShell().isDisposed()) {
                return (ProfileWindow) window;
            }
        }
        return null;
    }

    @Test
    void theWelcomeDialogChecksThePathsThenComparesTheDirectories() throws Exception {
        startProgram();
        Path a = Files.createDirectory(dir.resolve("a"));
        Path b = Files.createDirectory(dir.resolve("b"));
        Path file = Files.writeString(a.resolve("f.txt"), "x\n");
        Shell welcome = openWelcome();
        assertSame(welcome, openWelcome(), "a second start without paths comes to the open dialog");

        // Directories is the kind chosen at first, so the same directory twice is refused.
        String shown = compare(welcome, a, a);
        assertTrue(shown != null && shown.contains("The specified directories are equal.")
                && shown.contains("Please select different directories."), shown);
        // setSelection sends no event and does not clear the other radio button, so both are set
        // by hand.
        button(welcome, SWT.RADIO, "Files").setSelection(true);
        button(welcome, SWT.RADIO, "Directories").setSelection(false);
        shown = compare(welcome, dir.resolve("missing.txt"), file);
        assertTrue(shown != null && shown.contains("Please select an existing left file."), shown);
        shown = compare(welcome, file, file);
        assertTrue(shown != null && shown.contains("The specified files are equal."), shown);
        assertFalse(welcome.isDisposed(), "a failed check keeps the dialog open");

        // two directories: the dialog closes, the directory compare opens, the pair is kept as profile and history
        assertEquals(null, compare(welcome, a, b));
        // The compare window opens later through the event loop, so the test waits for it.
        waitFor(() -> openWindow() != null);
        assertTrue(welcome.isDisposed());
        Profile profile = openWindow().getProfile();
        assertEquals(a, profile.getLeftPath());
        assertEquals(b, profile.getRightPath());
        assertEquals(List.of(profile), settings.getIgnoreRules().getProfiles());
        assertEquals(null, settings.getIgnoreRules().getSelectedProfile(), "a compare of the Compare panel is not the last run profile");
    }

    @Test
    void aProfileOfTheListRunsFromTheWelcomeDialog() throws Exception {
        startProgram();
        Path a = Files.createDirectory(dir.resolve("a"));
        Path b = Files.createDirectory(dir.resolve("b"));
        // The profile exists before the dialog opens, so the dialog lists it.
        Profile profile = settings.getIgnoreRules().createAction(a, b, null);
        Shell welcome = openWelcome();

        // the profile last run is listed and selected, so the dialog opens on the Profiles panel
        Table list = find(welcome, Table.class).get(0);
        assertEquals(1, list.getItemCount());
        assertEquals(profile.getProfileName(), list.getItem(0).getText(0));
        assertTrue(button(welcome, SWT.RADIO, "Profiles").getSelection());
        // Compare on the Profiles panel runs the selected profile rather than typed paths.
        press(welcome, "Compare");
        waitFor(() -> openWindow() != null);
        assertEquals(profile, openWindow().getProfile());
        assertTrue(welcome.isDisposed());
    }

    /**
     * setSelection sends no event, so Selection is fired by hand for the dialog's listeners to
     * run.
     */
    private static void select(Table table, int index) {
        table.setSelection(index);
        table.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void theProfileManagerOpensListsAndRemovesProfilesButNotOneInUse() throws Exception {
        startProgram();
        Path a = Files.createDirectory(dir.resolve("a"));
        Path b = Files.createDirectory(dir.resolve("b"));
        Path c = Files.createDirectory(dir.resolve("c"));
        Profile ab = settings.getIgnoreRules().createAction(a, b, null);
        Profile ac = settings.getIgnoreRules().createAction(a, c, null);
        Shell welcome = openWelcome();

        List<String> failures = new ArrayList<>();
        List<String> listed = new ArrayList<>();
        List<Boolean> removable = new ArrayList<>();
        onDialog(welcome, "Manage Profiles", manager -> {
            Table table = find(manager, Table.class).get(0);
            for (int i = 0; i < table.getItemCount(); i++) {
                listed.add(table.getItem(i).getText(0));
            }
            // Open twice: one window of the program, as a compare from the welcome window opens it
            select(table, 0);
            press(manager, "Open");
            press(manager, "Open");
            select(table, 0);
            // After Open, the first profile is in use, so Remove and Delete are read while it is
            // selected, then again for the second.
            removable.add(button(manager, SWT.PUSH, "Remove").getEnabled());
            removable.add(button(manager, SWT.PUSH, "Delete").getEnabled());
            select(table, 1);
            removable.add(button(manager, SWT.PUSH, "Remove").getEnabled());
            removable.add(button(manager, SWT.PUSH, "Delete").getEnabled());
            // Removes the second profile, which no window uses; the count read next is then 1.
            press(manager, "Remove");
            listed.add(String.valueOf(table.getItemCount()));
        }, failures);
        // Opens the modal manager; the scheduled check runs inside it and closes it, after which
        // this call returns.
        press(welcome, "Manage Profiles");
        assertEquals(List.of(), failures);
        assertEquals(List.of(ab.getProfileName(), ac.getProfileName(), "1"), listed);
        // Pressing Open twice left a single window of the program.
        assertEquals(1, controller.getMainWindow().getWindows().size());
        assertEquals(ab, openWindow().getProfile());
        assertEquals(2, openWindow().getShell().getMenuBar().getItemCount(), "Refresh and the take, in their menus");
        assertEquals(List.of(false, false, true, true), removable, "the profile of the open window can't be removed");
        assertEquals(List.of(ab), settings.getIgnoreRules().getProfiles(), "closing the manager keeps its list");
        Table list = find(welcome, Table.class).get(0);
        assertEquals(1, list.getItemCount(), "the welcome dialog lists the kept profiles");
    }

    @Test
    void deleteAndRemoveOfTheOpenedProfileAreDisabledUntilItsWindowCloses() throws Exception {
        startProgram();
        settings.getIgnoreRules().createAction(Files.createDirectory(dir.resolve("a")), Files.createDirectory(dir.resolve("b")), null);
        Shell welcome = openWelcome();
        List<String> failures = new ArrayList<>();
        List<Boolean> enabled = new ArrayList<>();
        // Records the enabled state of Remove and Delete for the profile selected in the manager.
        Consumer<Shell> buttons = manager -> {
            enabled.add(button(manager, SWT.PUSH, "Remove").getEnabled());
            enabled.add(button(manager, SWT.PUSH, "Delete").getEnabled());
        };
        onDialog(welcome, "Manage Profiles", manager -> {
            press(manager, "Open");
            buttons.accept(manager);
        }, failures);
        press(welcome, "Manage Profiles");
        // Closing the profile window frees the profile, so the second opening of the manager finds
        // both buttons enabled.
        openWindow().getShell().close();
        onDialog(welcome, "Manage Profiles", buttons, failures);
        press(welcome, "Manage Profiles");
        assertEquals(List.of(), failures);
        // First opening, with the window open, both disabled; second, after it closed, both
        // enabled.
        assertEquals(List.of(false, false, true, true), enabled);
    }

    @Test
    void theLicencePanelTakesOneChoiceAtATime() throws Exception {
        startProgram();
        Shell welcome = openWelcome();
        List<String> failures = new ArrayList<>();
        List<Boolean> selected = new ArrayList<>();
        onDialog(welcome, "NortaNia License", panel -> {
            Button evaluation = button(panel, SWT.RADIO, "Free");
            Button registered = button(panel, SWT.RADIO, "Registered");
            // Registered once, then Free twice; each click toggles the button and sends Selection,
            // and the panel must keep only one choice.
            for (Button clicked : new Button[] {registered, evaluation, evaluation}) {
                // a click as GTK makes it on a radio button that no neighbour groups: it toggles
                clicked.setSelection(!clicked.getSelection());
                clicked.notifyListeners(SWT.Selection, new Event());
            }
            selected.add(evaluation.getSelection());
            selected.add(registered.getSelection());
        }, failures);
        // Opens the licence panel over the welcome dialog through the session store; the scheduled
        // check runs once the panel is visible and closes it.
        controller.getSessionStore().open(null, controller.getLauncher(), new PanelContext(welcome)).show(ViewMode.DEFAULT);
        assertEquals(List.of(), failures);
        assertEquals(List.of(true, false), selected, "the evaluation, clicked last (twice), is the only choice");
    }
}
