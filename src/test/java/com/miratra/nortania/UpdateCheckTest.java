/*
 * Drives the File Manager's Help menu and About dialog in this JVM against an update server run as
 * a separate Java process from stubs/UpdateServer.java, which answers from the file latest in
 * serverDir and logs the requests it gets to requests.log there. The server is started once for
 * the class, and its address reaches the program through the updateServerUrl system property. Each
 * test writes latest, builds the program through StartedProgram, picks menu items by firing SWT
 * events, and spins the display loop until a dialog or popup shows the expected text. Modal
 * answers are closed by a timer scheduled before the click, since the click does not return while
 * they are open.
 */
package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


import nortania.BuildInfo;
import nortania.ModeSettings;
import nortania.SettingsAccess;

/**
 * The update check of the File Manager's Help menu and About dialog against the stand-in update server
 * (stubs/UpdateServer.java, reached through the Config setting updateServerUrl), and the About dialog's licence line.
 */
class UpdateCheckTest {

    /**
     * Shared by every test of the class; set in startServer and ended in stopServer.
     */
    private static Process server;
    private static Path serverDir;
    private static String serverUrl;

    @TempDir
    Path dir;

    private final Display display = Display.getDefault();
    private Shell window;
    /**
     * Set by openFileManager so a test can change the licence type of the running program and
     * reopen About.
     */
    private ModeSettings mode;
    private SettingsAccess access;
    /**
     * The temp directory at construction time, restored after each test because the download test
     * points java.io.tmpdir elsewhere.
     */
    private final String tmpDir = System.getProperty("java.io.tmpdir");

    @BeforeAll
    static void startServer() throws Exception {
        // BuildInfo is process-wide, so it is only initialised when no earlier test in this JVM
        // has done it.
        if (BuildInfo.getProductName() == null) {
            // as NortaNiaApp does at the start
            BuildInfo.initialize("NortaNia", "NortaNia", "nortania@vendor.example", "sales@vendor.example", "vendor", "vendor");
        }
        serverDir = Files.createTempDirectory("update-server");
        // The Java launcher runs the single source file directly; port 0 lets the server pick a
        // free port, and serverDir is the folder it reads its answers from and writes its log to.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                                    "stubs/UpdateServer.java", "0", serverDir.toString())
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
        assertNotNull(line, "the stand-in starts");
        serverUrl = line.substring(line.indexOf("http://"));
        System.setProperty("updateServerUrl", serverUrl);
    }

    @AfterAll
    static void stopServer() {
        System.clearProperty("updateServerUrl");
        server.destroy();
    }

    @AfterEach
    void close() {
        System.setProperty("java.io.tmpdir", tmpDir);
        // Disposing every shell keeps the dialogs and popups of one test from being matched in the
        // next.
        for (Shell shell : display.getShells()) {
            shell.dispose();
        }
    }

    /** Builds the program's objects as NortaNiaApp.startApplication does and opens the File Manager. */
    private void openFileManager() throws Exception {
        StartedProgram program = new StartedProgram(dir, null, null, model -> { });
        mode = program.settings.getCompareEngine().getModeSettings();
        access = program.access;
        window = program.openFileManager();
    }

    /**
     * Overwrites the file the server answers from, so the next check sees the new version and
     * build.
     */
    private void latest(String lines) throws Exception {
        Files.writeString(serverDir.resolve("latest"), lines);
    }

    /**
     * Finds Help by its text with mnemonic ampersands removed, sends SWT.Show as opening the menu
     * would so its show listeners run, then fires Selection on the first item whose text starts
     * with the label; no match throws.
     */
    private void chooseHelp(String label) {
        for (MenuItem cascade : window.getMenuBar().getItems()) {
            if (cascade.getText().replace("&", "").equals("Help")) {
                Menu menu = cascade.getMenu();
                menu.notifyListeners(SWT.Show, new Event());
                for (MenuItem item : menu.getItems()) {
                    if (item.getText().replace("&", "").startsWith(label)) {
                        item.notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no Help > " + label);
    }

    /**
     * Runs the event loop until the condition holds or 15 seconds pass, then asserts it, so a
     * timeout fails as a plain assertion.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
                display.wake();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts of the window's labels and styled texts, joined with "|". */
    private static String texts(Composite composite) {
        List<String> texts = new ArrayList<>();
        collect(composite, texts);
        return String.join("|", texts);
    }

    private static void collect(Composite composite, List<String> texts) {
        for (Control child : composite.getChildren()) {
            // Empty labels are left out, so the joined string carries no empty fields; other
            // composites are searched depth first.
            if (child instanceof Label && !((Label) child).getText().isEmpty()) {
                texts.add(((Label) child).getText());
            } else if (child instanceof StyledText) {
                texts.add(((StyledText) child).getText());
            } else if (child instanceof Composite) {
                collect((Composite) child, texts);
            }
        }
    }

    /** Waits for a window (dialog or notification popup) other than the File Manager whose texts contain the text. */
    private Shell shown(String text) {
        // A one-element array lets the lambda hand the found shell out.
        Shell[] found = new Shell[1];
        waitFor(() -> {
            for (Shell shell : allShells()) {
                // Skips the File Manager itself and disposed or hidden shells, so only a newly
                // shown window can match.
                if (shell != window && !shell.isDisposed() && shell.isVisible() && texts(shell).contains(text)) {
                    found[0] = shell;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Top-level shells plus their direct child shells, where dialogs opened over the File Manager
     * live.
     */
    private List<Shell> allShells() {
        List<Shell> shells = new ArrayList<>();
        for (Shell shell : display.getShells()) {
            shells.add(shell);
            shells.addAll(List.of(shell.getShells()));
        }
        return shells;
    }

    /** Closes the modal dialog with the text once it is open; returns its texts. */
    private String closeDialogWhenOpen(String text, String[] seen) {
        // A modal dialog blocks the caller in its own event loop, so it can only be closed from a
        // timer scheduled beforehand; the timer reschedules itself every 100 ms until the dialog
        // appears.
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : allShells()) {
                    if (shell != window && shell.isVisible() && texts(shell).contains(text)) {
                        // The texts are kept before closing so the test can check them once the
                        // dialog's loop returns.
                        seen[0] = texts(shell);
                        shell.close();
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
        return text;
    }

    /** Clicks the link of the popup's text, as the user does. */
    private static void clickLink(Shell popup, String link) {
        StyledText text = findStyled(popup);
        // One character into the link, moved a pixel inward, lies inside the link's text; a
        // left-button MouseUp there reaches the popup's listeners as the user's click would.
        Point at = text.getLocationAtOffset(text.getText().indexOf(link) + 1);
        Event up = new Event();
        up.button = 1;
        up.x = at.x + 1;
        up.y = at.y + 1;
        text.notifyListeners(SWT.MouseUp, up);
    }

    /**
     * Depth first; returns the first StyledText found, or null when the composite holds none.
     */
    private static StyledText findStyled(Composite composite) {
        for (Control child : composite.getChildren()) {
            if (child instanceof StyledText) {
                return (StyledText) child;
            } else if (child instanceof Composite && findStyled((Composite) child) != null) {
                return findStyled((Composite) child);
            }
        }
        return null;
    }

    @Test
    void checkForNewVersionAsksTheConfiguredServerAndSaysWhatItAnswered() throws Exception {
        // Same version and build as the running program, so the server reports nothing newer.
        latest("version=4.2\nbuild=0\n");
        openFileManager();
        String[] seen = new String[1];
        closeDialogWhenOpen("latest version", seen);
        chooseHelp("Check For New Version");
        waitFor(() -> seen[0] != null);
        assertEquals("You are using the latest version of NortaNia.", seen[0]);
        String request = Files.readAllLines(serverDir.resolve("requests.log")).stream()
                              .filter(l -> l.contains("verb=check")).reduce((a, b) -> b).orElseThrow();
        // The check carries the non-commercial type chosen by StartedProgram and the running
        // version and build.
        assertTrue(request.startsWith("GET /nortania/autoupdate?type=noncommercial&version=4.2&build=0"), request);

        // A newer build with description and website comes as a non-modal popup, so shown can wait
        // for it without a timer.
        latest("version=4.3\nbuild=5100\ndescription=Faster compare.\nwebsite=" + serverUrl + "whatsnew\n");
        chooseHelp("Check For New Version");
        assertEquals("NortaNia 4.3 is available.\n\nFaster compare.\n\nDownload Now\u00a0|\u00a0Open Browser",
                     texts(shown("4.3 is available")));

        // the latest build of the channel, and the About dialog's own check, read the same answer
        Files.delete(serverDir.resolve("latest"));
        chooseHelp("Check For Latest Build");
        assertEquals("Could not check for a new version of NortaNia.\n\n"
                     + "The update server " + serverUrl.substring(7, serverUrl.length() - 1)
                     + " could not be asked: The server answered 503.", texts(shown("Could not check")));
    }

    @Test
    void downloadNowFetchesThePackageThatTheNextStartOffersToInstall() throws Exception {
        // A per-test temp folder, so the downloaded package and the pending file land where the
        // test reads them; close restores the old value.
        System.setProperty("java.io.tmpdir", Files.createDirectory(dir.resolve("java-tmp")).toString());
        latest("version=4.3\nbuild=5100\n");
        // The file the server hands out when the popup's download is chosen.
        Files.writeString(serverDir.resolve("nortania-update.zip"), "package of 5100");
        openFileManager();
        chooseHelp("Check For Latest Build");
        Shell popup = shown("NortaNia 4.3 is available.");
        clickLink(popup, "Download Now");

        Shell ready = shown("Successfully downloaded version 4.3.");
        assertTrue(texts(ready).contains("needs to be restarted now"), texts(ready));
        Path tmp = Paths.get(System.getProperty("java.io.tmpdir"));
        assertEquals("package of 5100", Files.readString(tmp.resolve("nortania-update.zip")));
        // The build and version of the pending install are kept in this properties file beside the
        // package.
        Properties pending = new Properties();
        try (var reader = Files.newBufferedReader(tmp.resolve("nortania-update-pending.properties"))) {
            pending.load(reader);
        }
        assertEquals("5100", pending.getProperty("build"));
        assertEquals("4.3", pending.getProperty("version"));
        // The server also logs a request naming the downloaded build.
        assertTrue(Files.readString(serverDir.resolve("requests.log")).contains("GET /nortania/autoupdated?build=5100"));
    }

    @Test
    void aCheckTheUserAsksForShowsWhatTheClosedNotificationPutOff() throws Exception {
        latest("version=4.3\nbuild=5100\n");
        openFileManager();
        chooseHelp("Check For New Version");
        Shell popup = shown("NortaNia 4.3 is available.");
        // Pressing the popup's first button disposes it; a check asked for from the menu must
        // still show the same version afterwards.
        StartedProgram.find(popup, org.eclipse.swt.widgets.Button.class).get(0).notifyListeners(SWT.Selection, new Event());
        assertTrue(popup.isDisposed());
        chooseHelp("Check For New Version");
        shown("NortaNia 4.3 is available.");
    }

    @Test
    void aboutShowsTheVersionTheLicenceLineOfTheUseAndChecksItself() throws Exception {
        latest("version=4.2\nbuild=0\n");
        openFileManager();
        chooseHelp("About");
        Shell about = shown("Version 4.2 (build 0)");
        // Non-commercial use without a licence shows as Unlicensed with that use named.
        assertTrue(texts(about).contains("License: Unlicensed (non-commercial use)"), texts(about));
        about.close();

        // Evaluation adds its end date, formatted in the default locale's date style as the dialog
        // is expected to show it.
        access.applyLicenseType(mode, ModeSettings.LicenseType.EVALUATION);
        chooseHelp("About");
        about = shown("Version 4.2");
        String until = java.text.DateFormat.getDateInstance().format(mode.getEvaluationEnd());
        assertTrue(texts(about).contains("License: Unlicensed (evaluation until " + until + ")"), texts(about));

        String[] seen = new String[1];
        closeDialogWhenOpen("latest version", seen);
        // The answer dialog is modal, so its closing timer was scheduled before the press.
        pressButton(about, "Check for Updates");
        waitFor(() -> seen[0] != null);
        assertEquals("You are using the latest version of NortaNia.", seen[0]);
        about.close();

        // Registered without a licence shows commercial use and names the missing licence.
        access.applyLicenseType(mode, ModeSettings.LicenseType.REGISTERED);
        chooseHelp("About");
        about = shown("Version 4.2");
        assertTrue(texts(about).contains("License: Unlicensed (commercial use, no licence)"), texts(about));
    }

    /**
     * Depth first; fires Selection on a Button whose text equals the label exactly.
     */
    private static void pressButton(Composite composite, String label) {
        for (Control child : composite.getChildren()) {
            if (child instanceof org.eclipse.swt.widgets.Button && ((org.eclipse.swt.widgets.Button) child).getText().equals(label)) {
                child.notifyListeners(SWT.Selection, new Event());
                return;
            } else if (child instanceof Composite) {
                pressButton((Composite) child, label);
            }
        }
    }
}
