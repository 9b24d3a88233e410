package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.sc.application.ApplicationPaths;
import com.miratra.sc.application.ApplicationProperties;

import nortania.AppInfo;
import nortania.CommandRegistry;
import nortania.ModeSettings;
import nortania.PanelFactory;
import nortania.SettingsAccess;
import nortania.SettingsFactory;
import nortania.SyncOptions;
import nortania.SyncRegistry;
import nortania.SyncRegistryFactory;
import nortania.TaskRunnerImpl;

/** The File Manager window as the start opens it: two panes, the File menu following the selection, Copy To. */
class FileManagerWindowTest {

    @TempDir
    Path dir;

    private final Display display = Display.getDefault();
    private Shell window;

    @AfterEach
    void close() {
        if (window != null && !window.isDisposed()) {
            window.dispose();
        }
    }

    /** Builds the program's objects as NortaNiaApp.startApplication does, then handles a start without paths. */
    private Shell openFileManager(Path left, Path right) throws Exception {
        ApplicationPaths paths = ApplicationPaths.create("nortania", dir.resolve("home"));
        Files.createDirectories(paths.getSettingsDirectory());
        ApplicationProperties baseInfo = new ApplicationProperties(paths, "nortania.properties", "nortania.vmoptions");
        SyncOptions legacy = SettingsFactory.create(paths.getBaseDirectory(), AppInfo.getInstance());
        legacy.setSettingsDirectory(paths.getSettingsDirectory());
        baseInfo.load();
        SyncModel settings = new SyncModel(new TreeSet<>(), paths);
        ModeSettings mode = settings.getCompareEngine().getModeSettings();
        new SettingsAccess(legacy).applyLicenseType(mode, ModeSettings.LicenseType.NON_COMMERCIAL);
        assertFalse(legacy.getState(mode, true).needsSetup());

        TaskRunnerImpl taskRunner = new TaskRunnerImpl();
        SyncRegistry registry = SyncRegistryFactory.create(settings.getFileCache());
        Path tempDir = Files.createDirectory(dir.resolve("tmp"));
        settings.getContentSettings().getTempFileManager().init(tempDir, registry, taskRunner);
        PanelFactory panelFactory = new PanelFactory("https://licenses.invalid", legacy, mode,
                settings.getCompareEngine().getLicenseSettings(), taskRunner,
                settings.getCompareEngine().getProxySettings(), new SettingsAccess(legacy), AppInfo.getInstance(),
                new CommandRegistry(legacy));
        settings.getContentSettings().getSessionSettings().getLeftDir().setLastDir(left);
        settings.getContentSettings().getSessionSettings().getRightDir().setLastDir(right);
        MainController controller = new MainController(paths, legacy, panelFactory, new CommandRegistry(legacy),
                settings, registry, baseInfo.getSettingsStore(), tempDir, display, taskRunner);

        controller.handleRequest(new SyncArguments());
        for (Shell shell : display.getShells()) {
            if ("main".equals(shell.getData()) && shell.isVisible()) {
                window = shell;
            }
        }
        assertNotNull(window, "the File Manager opens");
        return window;
    }

    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
                display.wake();
            }
        }
        assertTrue(condition.getAsBoolean());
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

    private static List<String> names(Table table) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < table.getItemCount(); i++) {
            names.add(table.getItem(i).getText(0));
        }
        return names;
    }

    private static int indexOf(Table table, String name) {
        List<String> names = names(table);
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).startsWith(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not in " + names);
    }

    private MenuItem fileMenuItem(String label) {
        return menuItem(0, label);
    }

    private MenuItem menuItem(int menu, String label) {
        Menu file = window.getMenuBar().getItem(menu).getMenu();
        file.notifyListeners(SWT.Show, new Event());
        for (MenuItem item : file.getItems()) {
            if (item.getText().replace("&", "").startsWith(label)) {
                return item;
            }
        }
        throw new AssertionError(label + " not in the menu");
    }

    private void select(Table table, int index) {
        table.setFocus();
        table.notifyListeners(SWT.FocusIn, new Event());
        table.setSelection(index);
        table.notifyListeners(SWT.Selection, new Event());
    }

    /** Presses the Copy dialog's "Copy" button once it is open (as the user confirming the target). */
    private void confirmCopyWhenOpen() {
        display.timerExec(100, new Runnable() {
            public void run() {
                Shell dialog = display.getActiveShell();
                if (dialog == null || dialog == window) {
                    display.timerExec(50, this);
                    return;
                }
                for (Button button : find(dialog, Button.class, new ArrayList<>())) {
                    if (button.getText().replace("&", "").equals("Copy")) {
                        button.notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                dialog.close();
            }
        });
    }

    @Test
    void theWindowListsBothPanesAndCopyToCopiesIntoTheOtherPane() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Path right = Files.createDirectory(dir.resolve("right"));
        Files.writeString(left.resolve("a.txt"), "alpha");
        Files.createDirectory(left.resolve("sub"));
        Files.writeString(right.resolve("b.txt"), "beta");

        openFileManager(left, right);
        List<Table> tables = find(window, Table.class, new ArrayList<>());
        assertEquals(2, tables.size());
        Table leftTable = tables.get(0);
        Table rightTable = tables.get(1);
        waitFor(() -> names(leftTable).size() >= 2 && names(rightTable).size() >= 1);
        assertTrue(window.getText().contains("NortaNia"), window.getText());
        assertTrue(names(leftTable).stream().anyMatch(n -> n.startsWith("a")), names(leftTable).toString());
        assertTrue(names(leftTable).stream().anyMatch(n -> n.contains("sub")), names(leftTable).toString());
        assertTrue(names(rightTable).stream().anyMatch(n -> n.startsWith("b")), names(rightTable).toString());
        assertArrayEquals(new Control[] {leftTable, rightTable}, leftTable.getParent().getTabList(),
                "Tab goes between the two panes");

        // the File menu's operations follow the selection of the active pane
        leftTable.deselectAll();
        leftTable.notifyListeners(SWT.Selection, new Event());
        assertFalse(fileMenuItem("Copy To").getEnabled(), "nothing selected");
        select(leftTable, indexOf(leftTable, "a"));
        assertTrue(fileMenuItem("Copy To").getEnabled());
        assertTrue(fileMenuItem("Move To").getEnabled());

        // Copy To (F5), confirmed in its dialog: the file lands in the other pane's directory
        confirmCopyWhenOpen();
        fileMenuItem("Copy To").notifyListeners(SWT.Selection, new Event());
        waitFor(() -> Files.exists(right.resolve("a.txt")) && right.resolve("a.txt").toFile().length() == 5);
        assertEquals("alpha", Files.readString(right.resolve("a.txt")));
        assertEquals("alpha", Files.readString(left.resolve("a.txt")));

        // activating the right pane makes it the source: its file is copied to the left
        select(rightTable, indexOf(rightTable, "b"));
        confirmCopyWhenOpen();
        fileMenuItem("Copy To").notifyListeners(SWT.Selection, new Event());
        waitFor(() -> left.resolve("b.txt").toFile().length() == 4);
    }

    private Shell shellTitled(String title) {
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed() && shell.getText().equals(title)) {
                return shell;
            }
        }
        return null;
    }

    @Test
    void compareFilesAndMergeFilesOfTheCommandMenu() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Path right = Files.createDirectory(dir.resolve("right"));
        Files.writeString(left.resolve("a.txt"), "a\nL\n");
        Files.writeString(right.resolve("a.txt"), "a\nR\n");
        Path merge = Files.writeString(dir.resolve("m.txt"), "a\nb\n");

        openFileManager(left, right);
        List<Table> tables = find(window, Table.class, new ArrayList<>());
        waitFor(() -> names(tables.get(0)).size() >= 1 && names(tables.get(1)).size() >= 1);
        int command = window.getMenuBar().indexOf(java.util.Arrays.stream(window.getMenuBar().getItems())
                .filter(item -> item.getText().replace("&", "").equals("Command")).findFirst().orElseThrow());

        // a file selected in each pane: "Compare Files…" compares them
        select(tables.get(0), indexOf(tables.get(0), "a.txt"));
        select(tables.get(1), indexOf(tables.get(1), "a.txt"));
        menuItem(command, "Compare Files").notifyListeners(SWT.Selection, new Event());
        waitFor(() -> shellTitled("a.txt \u2194 a.txt") != null);
        shellTitled("a.txt \u2194 a.txt").dispose();

        // "Merge Files…" asks for the three files, then opens the merge
        menuItem(command, "Merge Files").notifyListeners(SWT.Selection, new Event());
        waitFor(() -> shellTitled("Merge Files") != null);
        Shell dialog = shellTitled("Merge Files");
        List<org.eclipse.swt.widgets.Text> fields = find(dialog, org.eclipse.swt.widgets.Text.class, new ArrayList<>());
        fields.get(0).setText(left.resolve("a.txt").toString());
        fields.get(1).setText(right.resolve("a.txt").toString());
        fields.get(2).setText(merge.toString());
        for (Button button : find(dialog, Button.class, new ArrayList<>())) {
            if (button.getText().equals("Merge")) {
                button.notifyListeners(SWT.Selection, new Event());
                break;
            }
        }
        waitFor(() -> shellTitled("Merge: m.txt") != null);
        assertTrue(dialog.isDisposed());
        shellTitled("Merge: m.txt").dispose();
    }
}
