package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.sc.application.ApplicationPaths;
import com.miratra.sc.application.ApplicationProperties;

import nortania.AppInfo;
import nortania.BuildInfo;
import nortania.CommandRegistry;
import nortania.ModeSettings;
import nortania.PanelContext;
import nortania.PanelFactory;
import nortania.SettingsAccess;
import nortania.SettingsFactory;
import nortania.SyncOptions;
import nortania.SyncRegistryFactory;
import nortania.TaskRunnerImpl;

/**
 * Help's "Check for New Version" against the update server's stand-in (stubs/UpdateServer.java): the request the
 * program builds, and what it shows for each answer the stand-in gives from its latest.properties.
 */
class UpdateCheckTest {

    @TempDir
    static Path serverDir;

    @TempDir
    Path dir;

    private static Process server;
    private final Display display = Display.getDefault();

    @BeforeAll
    static void startStandIn() throws Exception {
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/UpdateServer.java", "0", serverDir.toString()).redirectErrorStream(true).start();
        String first = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(first != null && first.startsWith("listening on "), first);
        System.setProperty("updateServerUrl", first.replace("listening on ", ""));
        if (BuildInfo.getProductName() == null) {
            BuildInfo.initialize("NortaNia", "NortaNia", "nortania@vendor.example", "sales@vendor.example", "vendor", "vendor");
        }
    }

    @AfterAll
    static void stopStandIn() {
        server.destroy();
        System.clearProperty("updateServerUrl");
    }

    @AfterEach
    void close() {
        for (Shell shell : display.getShells()) {
            shell.dispose();
        }
    }

    /** Builds the program's objects as NortaNiaApp.startApplication does. */
    private MainController startProgram() throws Exception {
        ApplicationPaths paths = ApplicationPaths.create("nortania", dir.resolve("home"));
        Files.createDirectories(paths.getSettingsDirectory());
        ApplicationProperties baseInfo = new ApplicationProperties(paths, "nortania.properties", "nortania.vmoptions");
        SyncOptions legacy = SettingsFactory.create(paths.getBaseDirectory(), AppInfo.getInstance());
        legacy.setSettingsDirectory(paths.getSettingsDirectory());
        baseInfo.load();
        SyncModel settings = new SyncModel(new TreeSet<>(), paths);
        ModeSettings mode = settings.getCompareEngine().getModeSettings();
        new SettingsAccess(legacy).applyLicenseType(mode, ModeSettings.LicenseType.NON_COMMERCIAL);
        TaskRunnerImpl taskRunner = new TaskRunnerImpl();
        Path tempDir = Files.createDirectory(dir.resolve("tmp"));
        PanelFactory panelFactory = new PanelFactory("https://licenses.invalid", legacy, mode,
                settings.getCompareEngine().getLicenseSettings(), taskRunner,
                settings.getCompareEngine().getProxySettings(), new SettingsAccess(legacy), AppInfo.getInstance(),
                new CommandRegistry(legacy));
        return new MainController(paths, legacy, panelFactory, new CommandRegistry(legacy), settings,
                SyncRegistryFactory.create(settings.getFileCache()), baseInfo.getSettingsStore(), tempDir, display,
                taskRunner);
    }

    private static <T> List<T> find(Composite composite, Class<T> type, List<T> found) {
        for (Control child : composite.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                find((Composite) child, type, found);
            }
        }
        return found;
    }

    /** The texts of all open windows (dialogs and notifications). */
    private String shown() {
        StringBuilder text = new StringBuilder();
        for (Shell shell : display.getShells()) {
            if (shell.isDisposed() || !shell.isVisible()) {
                continue;
            }
            for (Control control : find(shell, Control.class, new ArrayList<>())) {
                try {
                    text.append(control.getClass().getMethod("getText").invoke(control)).append('\n');
                } catch (ReflectiveOperationException e) {
                    // a control without text
                }
            }
        }
        return text.toString();
    }

    /** Runs Help's check (FileManagerCallbacks.runRemote) and waits until a window shows the text. */
    private String checkUntilShown(MainController controller, String expected) {
        for (Shell shell : display.getShells()) {
            shell.dispose();
        }
        Shell window = new Shell(display);
        window.open();
        controller.getUpdateChecker().run(controller.getWorkspace().getCompareEngine().getUpdateContext(),
                new PanelContext(window));
        long end = System.currentTimeMillis() + 10_000;
        String[] text = {""};
        // polled by a timer, which runs in the nested loop of a modal dialog, too
        display.timerExec(100, new Runnable() {
            public void run() {
                String now = shown();
                if (now.contains(expected) || System.currentTimeMillis() > end) {
                    text[0] = now;
                    // after a notification has slid into place
                    display.timerExec(800, window::dispose);
                } else {
                    display.timerExec(50, this);
                }
            }
        });
        while (!window.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return text[0];
    }

    @Test
    void theCheckTellsANewerVersionNoNewVersionAndAFailure() throws Exception {
        MainController controller = startProgram();
        Path latest = serverDir.resolve("latest.properties");

        Files.writeString(latest, "version=4.3\nbuild=4300\ndescription=Faster compares.\n"
                + "website=http://www.vendor.example/nortania/download\n");
        String shown = checkUntilShown(controller, "Download Now");
        assertTrue(shown.contains("4.3") && shown.contains("Faster compares.") && shown.contains("Download Now")
                && shown.contains("Open Browser"), shown);
        String request = Files.readString(serverDir.resolve("requests.log"));
        assertTrue(request.contains("GET /nortania/autoupdate?type=noncommercial&version=" + AppInfo.getInstance().getVersion()
                + "&build=" + AppInfo.getInstance().getBuildNumber()) && request.contains("&verb=check&product=NortaNia"), request);

        Files.writeString(latest, "version=" + AppInfo.getInstance().getVersion() + "\nbuild="
                + AppInfo.getInstance().getBuildNumber() + "\n");
        shown = checkUntilShown(controller, "You are using the latest version of NortaNia.");
        assertTrue(shown.contains("You are using the latest version of NortaNia."), shown);

        // the server has no answer: the check failed, which a notification with the request's address tells
        Files.delete(latest);
        shown = checkUntilShown(controller, "nortania/autoupdate?");
        assertTrue(shown.contains("http://www.vendor.example/nortania/autoupdate?type=noncommercial"), shown);
    }
}
