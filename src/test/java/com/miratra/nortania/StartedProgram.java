package com.miratra.nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.Nullable;

import com.miratra.sc.application.ApplicationPaths;
import com.miratra.sc.application.ApplicationProperties;

import nortania.AppInfo;
import nortania.BackgroundExecutor;
import nortania.CommandRegistry;
import nortania.ModeSettings;
import nortania.PanelFactory;
import nortania.SettingsAccess;
import nortania.SettingsFactory;
import nortania.SyncOptions;
import nortania.SyncRegistry;
import nortania.SyncRegistryFactory;

/**
 * The program's objects as NortaNiaApp.startApplication builds them, with the settings under {@code dir/home} and
 * non-commercial use chosen in the setup (a test starts behind the licence choice, as a user does).
 */
public final class StartedProgram {

    public final SyncOptions legacy;
    public final SyncModel settings;
    public final SettingsAccess access;
    public final MainController controller;

    /**
     * @param left  the left pane's last folder, or null
     * @param right the right pane's last folder, or null
     * @param setUp changes the settings before the controller is made
     */
    public StartedProgram(Path dir, @Nullable Path left, @Nullable Path right, Consumer<SyncModel> setUp)
            throws IOException {
        // Every path hangs off dir/home, so each test gets its own settings and leaves the user's
        // alone.
        ApplicationPaths paths = ApplicationPaths.create("nortania", dir.resolve("home"));
        Files.createDirectories(paths.getSettingsDirectory());
        ApplicationProperties baseInfo = new ApplicationProperties(paths, "nortania.properties", "nortania.vmoptions");
        legacy = SettingsFactory.create(paths.getBaseDirectory(), AppInfo.getInstance());
        // The legacy settings learn the settings directory before the properties load and the
        // model is built, in the order this class copies.
        legacy.setSettingsDirectory(paths.getSettingsDirectory());
        baseInfo.load();
        settings = new SyncModel(new TreeSet<>(), paths);
        ModeSettings mode = settings.getCompareEngine().getModeSettings();
        access = new SettingsAccess(legacy);
        // The licence choice that the setup would ask for is made here, so opening a window shows
        // no setup first.
        access.applyLicenseType(mode, ModeSettings.LicenseType.NON_COMMERCIAL);

        BackgroundExecutor taskRunner = BackgroundExecutor.INSTANCE;
        SyncRegistry registry = SyncRegistryFactory.create(settings.getFileCache());
        Path tempDir = Files.createDirectories(dir.resolve("tmp"));
        // Temp files go to dir/tmp rather than the system temp folder, and vanish with the test's
        // folder.
        settings.getContentSettings().getTempFileManager().init(tempDir, registry, taskRunner);
        PanelFactory panelFactory = new PanelFactory("https://licenses.invalid", legacy, mode,
                settings.getCompareEngine().getLicenseSettings(), taskRunner,
                settings.getCompareEngine().getProxySettings(), access, AppInfo.getInstance(),
                new CommandRegistry(legacy));
        if (left != null) {
            settings.getContentSettings().getSessionSettings().getLeftDir().setLastDir(left);
        }
        if (right != null) {
            settings.getContentSettings().getSessionSettings().getRightDir().setLastDir(right);
        }
        // setUp runs after the last folders are set and before the controller is made, so it can
        // override them and the controller sees its changes.
        setUp.accept(settings);
        controller = new MainController(paths, legacy, panelFactory, new CommandRegistry(legacy), settings, registry,
                baseInfo.getSettingsStore(), tempDir, Display.getDefault(), taskRunner);
    }

    /** Handles a start without paths, as the program does, and returns the File Manager window it opens. */
    public Shell openFileManager() {
        controller.handleRequest(new SyncArguments());
        Shell window = null;
        // If several visible shells are marked "main", the last in getShells order is taken.
        for (Shell shell : Display.getDefault().getShells()) {
            if ("main".equals(shell.getData()) && shell.isVisible()) {
                window = shell;
            }
        }
        if (window == null) {
            throw new AssertionError("the File Manager opens");
        }
        return window;
    }

    /** The controls of the type below the composite, depth first. */
    public static <T> List<T> find(Composite composite, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : composite.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(find((Composite) child, type));
            }
        }
        return found;
    }

    /** The texts of the table's first column, row by row. */
    public static List<String> names(Table table) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < table.getItemCount(); i++) {
            names.add(table.getItem(i).getText(0));
        }
        return names;
    }
}
