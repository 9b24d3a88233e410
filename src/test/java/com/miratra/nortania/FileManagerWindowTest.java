package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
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
        Menu file = window.getMenuBar().getItem(0).getMenu();
        file.notifyListeners(SWT.Show, new Event());
        for (MenuItem item : file.getItems()) {
            if (item.getText().replace("&", "").startsWith(label)) {
                return item;
            }
        }
        throw new AssertionError(label + " not in the File menu");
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

    // Archives: the File menu's Open, Copy To, Unpack and Pack on archives made for the test

    /** Runs the handler on the next dialog that opens over the window (once it is shown). */
    private void whenDialogOpens(Consumer<Shell> handler) {
        Shell owner = window;
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell != owner && shell.isVisible() && shell.getParent() == owner) {
                        handler.accept(shell);
                        return;
                    }
                }
                if (!owner.isDisposed()) {
                    display.timerExec(50, this);
                }
            }
        });
    }

    /** Waits for the condition; a dialog no one answers (an unexpected error) is closed when the time is up. */
    private void waitAnswered(BooleanSupplier condition) {
        Shell owner = window;
        display.timerExec(10_000, () -> {
            for (Shell shell : display.getShells()) {
                if (shell != owner && shell.isVisible() && shell.getParent() == owner) {
                    shell.close();
                }
            }
        });
        waitFor(condition);
    }

    private static void press(Shell dialog, String label) {
        for (Button button : find(dialog, Button.class, new ArrayList<>())) {
            if (button.getText().replace("&", "").equals(label)) {
                assertTrue(button.isEnabled(), label + " is enabled");
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Types into the dialog's first path field (a combo or a text field), as the user would. */
    private static void typePath(Shell dialog, String text) {
        for (Control control : find(dialog, Control.class, new ArrayList<>())) {
            if (control instanceof Combo && (control.getStyle() & SWT.READ_ONLY) == 0) {
                ((Combo) control).setText(text);
                return;
            } else if (control instanceof Text) {
                ((Text) control).setText(text);
                return;
            }
        }
        throw new AssertionError("no path field");
    }

    private static List<String> labels(Shell dialog) {
        List<String> texts = new ArrayList<>();
        for (Control control : find(dialog, Control.class, new ArrayList<>())) {
            if (control instanceof Label && control.isVisible()) {
                texts.add(((Label) control).getText());
            } else if (control instanceof Text) {
                texts.add(((Text) control).getText());
            }
        }
        return texts;
    }

    /** Answers the target directory dialog of Copy To / Unpack with the directory. */
    private void unpackInto(Path target) {
        whenDialogOpens(dialog -> {
            typePath(dialog, target.toString());
            press(dialog, "Unpack");
        });
    }

    private void selectNames(Table table, String... names) {
        int[] indices = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            indices[i] = names(table).indexOf(names[i]);
            assertTrue(indices[i] >= 0, names[i] + " not in " + names(table));
        }
        table.setFocus();
        table.notifyListeners(SWT.FocusIn, new Event());
        table.setSelection(indices);
        table.notifyListeners(SWT.Selection, new Event());
    }

    private static void zip(Path zip) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String[] entry : new String[][] {{"a.txt", "alpha"}, {"c.txt", "gamma"}, {"sub/b.txt", "beta"}}) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    void openedZipCopiesSeveralSelectedEntriesIntoANewDirectory() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Path right = Files.createDirectory(dir.resolve("right"));
        zip(left.resolve("t.zip"));
        openFileManager(left, right);
        Table leftTable = find(window, Table.class, new ArrayList<>()).get(0);
        waitFor(() -> names(leftTable).contains("t.zip"));
        selectNames(leftTable, "t.zip");
        fileMenuItem("Open").notifyListeners(SWT.Selection, new Event());
        waitFor(() -> names(leftTable).containsAll(List.of("sub", "a.txt", "c.txt")));

        // both files, not only the first: the dialog for several entries, into a directory made for them
        Path target = right.resolve("new");
        selectNames(leftTable, "a.txt", "c.txt");
        unpackInto(target);
        fileMenuItem("Copy To").notifyListeners(SWT.Selection, new Event());
        waitAnswered(() -> Files.exists(target.resolve("a.txt")) && Files.exists(target.resolve("c.txt")));
        waitFor(() -> target.resolve("c.txt").toFile().length() == 5);
        assertEquals("alpha", Files.readString(target.resolve("a.txt")));
        assertEquals("gamma", Files.readString(target.resolve("c.txt")));
    }

    @Test
    void unpackWritesTarAnd7zEntriesAndRefusesAFileThatIsNoArchive() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Path right = Files.createDirectory(dir.resolve("right"));
        Path src = Files.createDirectories(dir.resolve("src/sub"));
        Files.writeString(src.getParent().resolve("a.txt"), "alpha");
        Files.writeString(src.resolve("b.txt"), "beta");
        try (OutputStream file = Files.newOutputStream(left.resolve("t.tar"));
             TarArchiveOutputStream tar = new TarArchiveOutputStream(file)) {
            for (String name : new String[] {"a.txt", "sub/b.txt"}) {
                byte[] data = Files.readAllBytes(src.getParent().resolve(name));
                TarArchiveEntry entry = new TarArchiveEntry(name);
                entry.setSize(data.length);
                tar.putArchiveEntry(entry);
                tar.write(data);
                tar.closeArchiveEntry();
            }
        }
        Process p = new ProcessBuilder("/usr/bin/7z", "a", left.resolve("t.7z").toString(), "a.txt", "sub")
            .directory(src.getParent().toFile()).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        Files.writeString(left.resolve("plain.zip"), "no archive");

        openFileManager(left, right);
        Table leftTable = find(window, Table.class, new ArrayList<>()).get(0);
        waitFor(() -> names(leftTable).containsAll(List.of("t.tar", "t.7z", "plain.zip")));
        for (String archive : new String[] {"t.tar", "t.7z"}) {
            Path target = right.resolve(archive.replace('.', '-'));
            selectNames(leftTable, archive);
            unpackInto(target);
            fileMenuItem("Unpack").notifyListeners(SWT.Selection, new Event());
            waitAnswered(() -> target.resolve("sub/b.txt").toFile().length() == 4);
            assertEquals("alpha", Files.readString(target.resolve("a.txt")), archive);
        }

        // the error is a question the user can answer: no progress dialog comes over it
        List<String> shown = new ArrayList<>();
        selectNames(leftTable, "plain.zip");
        unpackInto(right.resolve("plain"));
        display.timerExec(600, () -> whenDialogOpens(error -> display.timerExec(700, () -> {
            shown.addAll(labels(error));
            for (Shell shell : display.getShells()) {
                assertTrue(shell == window || shell == error || !shell.isVisible() || shell.getParent() != window,
                    "only the error is open over the window: " + shell.getText());
            }
            press(error, "Close");
        })));
        fileMenuItem("Unpack").notifyListeners(SWT.Selection, new Event());
        waitAnswered(() -> !shown.isEmpty());
        assertTrue(shown.contains("The archive file type could not be detected or is unsupported."), shown.toString());
        assertTrue(shown.contains("Unpacking file 'plain.zip' failed."), shown.toString());
    }

    @Test
    void packRefusesASourceAsArchiveAndWritesTarGzAnd7z() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Path right = Files.createDirectory(dir.resolve("right"));
        Files.writeString(left.resolve("a.txt"), "alpha");
        Files.writeString(Files.createDirectory(left.resolve("sub")).resolve("b.txt"), "beta");
        openFileManager(left, right);
        Table leftTable = find(window, Table.class, new ArrayList<>()).get(0);
        waitFor(() -> names(leftTable).containsAll(List.of("a.txt", "sub")));

        Path tgz = right.resolve("p.tar.gz");
        List<String> messages = new ArrayList<>();
        selectNames(leftTable, "a.txt", "sub");
        whenDialogOpens(dialog -> {
            Combo type = find(dialog, Combo.class, new ArrayList<>()).get(1);
            type.select(1);
            type.notifyListeners(SWT.Selection, new Event());
            messages.add(find(dialog, Combo.class, new ArrayList<>()).get(0).getText());
            typePath(dialog, "a.txt");
            messages.addAll(labels(dialog));
            typePath(dialog, tgz.toString());
            press(dialog, "Pack");
        });
        fileMenuItem("Pack").notifyListeners(SWT.Selection, new Event());
        assertEquals("left.tar.gz", messages.get(0), "the offered name follows the type");
        assertTrue(messages.contains("Can't overwrite source files."), messages.toString());
        List<String> entries = new ArrayList<>();
        waitAnswered(() -> {
            entries.clear();
            try (TarArchiveInputStream in = new TarArchiveInputStream(new GzipCompressorInputStream(Files.newInputStream(tgz)))) {
                for (TarArchiveEntry e; (e = in.getNextTarEntry()) != null; ) {
                    entries.add(e.getName() + (e.isFile() ? "=" + new String(in.readAllBytes(), StandardCharsets.UTF_8) : ""));
                }
            } catch (Exception e) {
                return false;
            }
            return entries.size() == 3;
        });
        assertEquals(List.of("a.txt=alpha", "sub/", "sub/b.txt=beta"), entries.stream().sorted().toList());

        // 7z through the 7z program
        Path sevenZ = right.resolve("p.7z");
        selectNames(leftTable, "a.txt", "sub");
        whenDialogOpens(dialog -> {
            Combo type = find(dialog, Combo.class, new ArrayList<>()).get(1);
            type.select(2);
            type.notifyListeners(SWT.Selection, new Event());
            typePath(dialog, sevenZ.toString());
            press(dialog, "Pack");
        });
        fileMenuItem("Pack").notifyListeners(SWT.Selection, new Event());
        waitAnswered(() -> {
            try {
                Process p = new ProcessBuilder("/usr/bin/7z", "l", sevenZ.toString()).redirectErrorStream(true).start();
                String listing = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                return p.waitFor() == 0 && listing.contains("sub/b.txt") && listing.contains("a.txt");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
