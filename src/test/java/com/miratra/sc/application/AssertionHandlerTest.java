/*
 * Tests the application's uncaught-error handling end to end on a real SWT display. Each test
 * raises an error through Assertions.handle or a failing task, pumps the event loop with
 * pumpUntil, and then checks the dialogs that appeared and the log file written under a JUnit temp
 * directory. A self-rescheduling display timer started by watchDialogs records the title and
 * visible texts of each newly shown shell into dialogs, then closes the topmost one, so no test
 * blocks on a modal dialog. Logging is configured once per class, the handler and poller are
 * reinstalled before each test, and global state is restored after the class.
 */
package com.miratra.sc.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.logging.LogManager;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nortania.Assertions;
import nortania.BugReportSettings;
import nortania.BuildInfo;
import nortania.Config;
import nortania.ExceptionHandlers;
import nortania.FormListener;
import nortania.LogSettings;
import nortania.LoggerFactory;
import nortania.ProcessSettings;
import nortania.ProductInfo;
import nortania.ThreadFailureAction;
import nortania.Threads;

public class AssertionHandlerTest {

    /**
     * Shared by all tests and by the poller. Display.getDefault binds it to the thread running the
     * tests, which is therefore the UI thread and the 'main' thread named in the log.
     */
    private static Display display;

    /**
     * Static, so JUnit gives the whole class one directory: the log folder and the "received"
     * folder persist across tests, and log() may also show earlier tests' records.
     */
    @TempDir
    static Path settings;

    /** The texts of each dialog seen, its title first and its buttons as "[label]" or "[label:disabled]". */
    private final List<List<String>> dialogs = new ArrayList<>();

    /**
     * The poller lambda closes over this test instance, so clearing the flag in reset stops only
     * the poller started for this test.
     */
    private boolean watching = true;

    @BeforeAll
    static void createDisplay() throws Exception {
        display = Display.getDefault();
        // Skips initialization when build info is already set in this JVM.
        if (BuildInfo.getProductName() == null) {
            // as NortaNiaApp does: the third value is the maintainer's address
            BuildInfo.initialize("NortaNia", "NortaNia", "nortania@vendor.example", "sales@vendor.example", "vendor", "vendor");
        }
        // Points logging at the temp directory's "log" folder; log() reads LogSettings.getLogFile,
        // which logKeepsInfoAndDropsDebugAsLoggerPropertiesSays expects to be log/nortania.0.log.
        LogSettings.configure(settings.resolve("log"), "/nortania/logger.properties");
    }

    @AfterAll
    static void disposeDisplay() throws Exception {
        // Clears the private static Assertions.report field through reflection, removes the
        // default uncaught-exception handler, turns the crash-report opt-in off, and reloads the
        // JDK logging configuration, so later test classes start without this class's handlers or
        // log location.
        Field report = Assertions.class.getDeclaredField("report");
        report.setAccessible(true);
        report.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(null);
        ExceptionHandlers.registerSettings(() -> false);
        LogManager.getLogManager().readConfiguration();
    }

    @BeforeEach
    void install() {
        // as NortaNiaApp does: the bug-report URL as the support address, no support URL
        AssertionHandler.install("nortania", 1, "http://127.0.0.1:9/bugreport", null, Runnable::run, false);
        // Started after install, so this test's poller sees every dialog the freshly installed
        // handler opens.
        watchDialogs();
    }

    @AfterEach
    void reset() {
        // The old poller sees this flag at its next tick and stops rescheduling; the next test's
        // install starts a fresh one.
        watching = false;
        Threads.setEnabled(true);
    }

    /**
     * Walks the widget tree depth-first in child order. Mnemonic ampersands are stripped, so
     * "&Close" is recorded as "[Close]", and a disabled button becomes "[Close:disabled]".
     * StyledText is itself a Composite, so it must be tested before the Composite branch or its
     * text would be skipped.
     */
    private static void texts(Composite composite, List<String> found) {
        for (Control child : composite.getChildren()) {
            if (child instanceof Button) {
                final Button b = (Button) child;
                found.add("[" + b.getText().replace("&", "") + (b.isEnabled() ? "]" : ":disabled]"));
            } else if (child instanceof Label) {
                found.add(((Label) child).getText());
            } else if (child instanceof Text) {
                found.add(((Text) child).getText());
            } else if (child instanceof StyledText) {
                found.add(((StyledText) child).getText());
            } else if (child instanceof Composite) {
                texts((Composite) child, found);
            }
        }
    }

    /**
     * Records each dialog that opens; then closes the top one (a later dialog is modal to the one below it) with its
     * Close button or, without one, its close box.
     */
    private void watchDialogs() {
        // Shells recorded but not yet closed, in the order they were seen; the last one is the top
        // dialog.
        final List<Shell> open = new ArrayList<>();
        // One-element array so the lambda can refer to itself when rescheduling.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            if (!watching) {
                return; // the poller of a finished test
            }
            boolean added = false;
            for (Shell shell : display.getShells()) {
                // The "seen" marker keeps a shell from being recorded again on later ticks, since
                // every tick scans all shells.
                if (shell.isVisible() && shell.getData("seen") == null) {
                    shell.setData("seen", true);
                    final List<String> found = new ArrayList<>(List.of(shell.getText()));
                    texts(shell, found);
                    dialogs.add(found);
                    open.add(shell);
                    added = true;
                }
            }
            // Drops shells that closed on their own, so only live ones are candidates for closing.
            open.removeIf(Shell::isDisposed);
            // Closes nothing on a tick that recorded a new dialog, so a dialog is never closed in
            // the tick it was recorded and a dialog stacked on top gets recorded first. When it
            // does close, it takes the most recent shell, because a modal dialog blocks the one
            // beneath it.
            if (!added && !open.isEmpty()) {
                close(open.remove(open.size() - 1));
            }
            // timerExec fires once, so the poller re-arms itself every 50 ms until watching is
            // cleared.
            display.timerExec(50, poll[0]);
        };
        display.timerExec(50, poll[0]);
    }

    /**
     * Tries three ways in order, each only if the shell is still alive: the first enabled "Close"
     * button, shell.close, then dispose. A disabled Close, as in the damaged-installation dialog,
     * is passed over.
     */
    private static void close(Shell shell) {
        if (shell.isDisposed()) {
            return;
        }
        final List<Control> controls = new ArrayList<>();
        collect(shell, controls);
        for (Control c : controls) {
            if (c instanceof Button && ((Button) c).getText().replace("&", "").equals("Close") && c.isEnabled()) {
                // notifyListeners runs the button's selection listeners directly, as a click
                // would.
                c.notifyListeners(SWT.Selection, new Event());
                break;
            }
        }
        if (!shell.isDisposed()) {
            shell.close();
        }
        if (!shell.isDisposed()) {
            shell.dispose(); // a dialog that can't be closed: only Force Exit would end it
        }
    }

    private static void collect(Composite composite, List<Control> found) {
        for (Control child : composite.getChildren()) {
            found.add(child);
            if (child instanceof Composite) {
                collect((Composite) child, found);
            }
        }
    }

    /**
     * Runs the SWT event loop on the test thread until the condition holds or the time is up. A
     * timeout does not fail the test; the assertions that follow report what happened. When no
     * event is waiting, the 20 ms no-op timer guarantees that sleep wakes up to re-check the
     * condition and the deadline. Called as pumpUntil(() -> false, 300), it simply pumps for 300
     * ms.
     */
    private static void pumpUntil(BooleanSupplier condition, long millis) {
        final long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    /**
     * Rereads the whole log file on every call, so each check sees everything written so far.
     */
    private static String log() throws Exception {
        return Files.readString(LogSettings.getLogFile(), StandardCharsets.UTF_8);
    }

    /**
     * Substring match, so a label that only contains the expected words still counts.
     */
    private static boolean has(List<String> dialog, String part) {
        return dialog.stream().anyMatch(t -> t.contains(part));
    }

    @Test
    void crashTestOnTheUiThreadAndOnWorkersOpensTheInternalErrorDialogAndIsLogged() throws Exception {
        // The task's name reappears in the worker thread names, which the log check expects to
        // start with "Crash test-".
        final FormListener task = new FormListener() {
            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public String getName() {
                return "Crash test";
            }
        };
        // Runs the failure action on the UI thread; the assertions expect one failure there and
        // one on workers, each with its own dialog.
        display.asyncExec(new ThreadFailureAction(task)::perform);
        // Waits until at least two dialogs were recorded and every shell, including the last
        // dialog, has been closed.
        pumpUntil(() -> dialogs.size() >= 2 && display.getShells().length == 0, 10_000);

        assertTrue(dialogs.size() >= 2, "one dialog for the UI thread's error, one for the workers': " + dialogs);
        for (List<String> dialog : dialogs) {
            assertEquals("Internal Error", dialog.get(0));
            assertTrue(has(dialog, "An internal error has been detected!"), dialog.toString());
            assertTrue(has(dialog, "[Force Exit]") && has(dialog, "[Close]"), dialog.toString());
            assertTrue(has(dialog, LogSettings.getLogFile().toString()), "names the log file: " + dialog);
        }
        // Each dialog names the method where its error arose, one on the UI side and one in a
        // worker.
        assertTrue(dialogs.stream().anyMatch(d -> has(d, "Location: nortania.ThreadFailureAction.execute")));
        assertTrue(dialogs.stream().anyMatch(d -> has(d, "Location: nortania.WorkerThread.doRun")));

        final String log = log();
        assertTrue(log.contains("SEVERE [nortania.errors] Internal error in thread 'main'"), log);
        assertTrue(log.contains("Internal error in thread 'Crash test-"), log);
        assertTrue(log.contains("runtime-exception-message") && log.contains("internal-error-message"), log);
    }

    @Test
    void outOfMemoryOffersForceExitAndSilencesLaterErrors() throws Exception {
        // Out-of-memory gets its own dialog rather than the internal-error one.
        Assertions.handle(new OutOfMemoryError("Java heap space"));
        pumpUntil(() -> dialogs.size() == 1 && display.getShells().length == 0, 10_000);

        assertEquals(1, dialogs.size(), dialogs.toString());
        final List<String> dialog = dialogs.get(0);
        assertEquals("Out Of Memory", dialog.get(0));
        assertTrue(has(dialog, "NortaNia ran out of memory!"), dialog.toString());
        assertTrue(has(dialog, "It is strongly recommended to restart NortaNia."), dialog.toString());
        assertTrue(has(dialog, "[Force Exit]"), dialog.toString());
        assertTrue(log().contains("java.lang.OutOfMemoryError: Java heap space"));

        // After running out of memory, a later error must produce neither a dialog nor a log
        // record.
        Assertions.handle(new IllegalStateException("after-oom"));
        // Gives the 50 ms poller about six ticks to catch a dialog that should not appear.
        pumpUntil(() -> false, 300);
        assertEquals(1, dialogs.size(), "no dialog after running out of memory");
        assertFalse(log().contains("after-oom"));
    }

    @Test
    void damagedInstallationSaysSoAndCanOnlyForceExit() throws Exception {
        // The NoClassDefFoundError is only the cause, yet the dialog still reports a damaged
        // installation.
        Assertions.handle(new RuntimeException(new NoClassDefFoundError("nortania/Missing")));
        pumpUntil(() -> dialogs.size() == 1 && display.getShells().length == 0, 10_000);

        final List<String> dialog = dialogs.get(0);
        assertTrue(has(dialog, "Your NortaNia-installation seems to be damaged."), dialog.toString());
        assertTrue(has(dialog, "send following log file as an attachment to nortania@vendor.example."), dialog.toString());
        // Close is disabled here, so close() falls back to shell.close and then dispose.
        assertTrue(has(dialog, "[Force Exit]") && has(dialog, "[Close:disabled]"), dialog.toString());
        assertTrue(log().contains("java.lang.NoClassDefFoundError: nortania/Missing"));
    }

    @Test
    void aRepeatedErrorOpensOneDialogButIsLoggedEachTime() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Two errors of the same type raised from the same place, differing only in message.
            Assertions.handle(new IllegalStateException("repeated-" + i));
        }
        pumpUntil(() -> dialogs.size() == 1 && display.getShells().length == 0, 10_000);
        // Extra pumping so that a late second dialog would still be recorded and fail the count.
        pumpUntil(() -> false, 300);

        assertEquals(1, dialogs.size(), dialogs.toString());
        assertTrue(log().contains("repeated-0") && log().contains("repeated-1"));
    }

    @Test
    void logKeepsInfoAndDropsDebugAsLoggerPropertiesSays() throws Exception {
        // The logger.properties passed to LogSettings.configure is expected to keep INFO and drop
        // debug.
        LoggerFactory.getLogger("nortania.test").info("info-record");
        LoggerFactory.getLogger("nortania.test").debug("debug-record");
        assertEquals(settings.resolve("log").resolve("nortania.0.log"), LogSettings.getLogFile());
        assertTrue(log().contains("INFO [nortania.test] info-record"), log());
        assertFalse(log().contains("debug-record"));
    }

    @Test
    void crashFootprintIsSentOnlyWhenOptedInAndWithoutUnsafeMessages() throws Exception {
        final Path received = settings.resolve("received");
        // Runs the stub bug-report server as a separate JVM from the running Java home, in
        // single-file source mode. The source path is relative to the working directory; port
        // argument 0 lets the stub choose a port, and it stores what it receives under received.
        final Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/BugReportServer.java", "0", received.toString()).redirectErrorStream(true).start();
        try {
            // Blocks until the stub prints its first line, expected to be "listening on " plus a
            // base URL that ends in a slash, since "crashtrace" is appended directly.
            final String first = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            // Set before the settings object is registered; getCrashTraceUrl reads it through
            // Config.getString and falls back to its default only while the property is unset.
            System.setProperty("bug.report.crashtrace.url", first.replace("listening on ", "") + "crashtrace");
            // as BugReportEnvironment (still excluded from the build) reads it
            ExceptionHandlers.registerBugReportSettings(new BugReportSettings() {
                @Override
                public String getBugStatusUrl() {
                    return Config.getString("bug.report.bugstat.url", "https://www.vendor.example/api/bugstat/nortania");
                }

                @Override
                public String getCrashTraceUrl() {
                    return Config.getString("bug.report.crashtrace.url", "https://www.vendor.example/api/crashtrace/nortania");
                }

                @Override
                public ProductInfo getProductInfo() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public ProcessSettings getTaskRunner() {
                    // Runs each task immediately on the calling thread.
                    return Runnable::run;
                }

                @Override
                public boolean isOfflineMode() {
                    return false;
                }
            });
            // An array, so the registered lambda sees the flag change between the two errors.
            final boolean[] optIn = {false};
            ExceptionHandlers.registerSettings(() -> optIn[0]);

            // Raised while opted out, so nothing may reach the stub for this error.
            Assertions.handle(new IllegalStateException("off-secret"));
            optIn[0] = true;
            // The top-level message looks like a file path and must not be sent, while the cause's
            // message must arrive in the footprint.
            Assertions.handle(new IllegalStateException("/home/someone/secret.txt",
                    new ArrayIndexOutOfBoundsException("Index 5 out of bounds for length 3")));
            // Two dialogs, because the two errors differ.
            pumpUntil(() -> dialogs.size() == 2 && display.getShells().length == 0, 10_000);

            final List<Path> files;
            try (Stream<Path> list = Files.list(received)) {
                // Ignores names starting with a dot, so only real footprint files are counted.
                files = list.filter(p -> !p.getFileName().toString().startsWith(".")).toList();
            }
            assertEquals(1, files.size(), "only the opted-in error is sent: " + files);
            assertTrue(files.get(0).getFileName().toString().endsWith("-crashtrace.txt"));
            final String footprint = Files.readString(files.get(0));
            // The exception line is followed directly by a stack frame, which shows that its
            // message was dropped.
            assertTrue(footprint.contains("java.lang.IllegalStateException\n\tat "), footprint);
            assertTrue(footprint.contains("Caused by: java.lang.ArrayIndexOutOfBoundsException: Index 5 out of bounds for length 3"), footprint);
            assertFalse(footprint.contains("secret"), footprint);
        } finally {
            // Restores the opt-in and the property and stops the stub even when an assertion
            // failed; waitFor makes sure the process has ended before the next test.
            ExceptionHandlers.registerSettings(() -> false);
            System.clearProperty("bug.report.crashtrace.url");
            server.destroy();
            server.waitFor();
        }
    }
}
