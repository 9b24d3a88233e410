/*
 * Drives the running file manager's SWT windows to check checksum calculation, the Command menu's
 * external tools, the Preferences tools and editors pages, and launching an editor. Each UI test
 * builds the program with openFileManager, selects rows in the left pane by firing FocusIn and
 * Selection events, and triggers menu items by notifying Selection on them. Dialogs block the
 * caller in their own event loop, so a test first schedules its check with onDialog, then chooses
 * the menu item, then calls await, which pumps events until the check has reported. Launched tools
 * are checked through recorder scripts that append one line per run to a marker file.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.miratra.nortania.StartedProgram.find;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.nortania.StartedProgram;
import com.miratra.nortania.MainController;

/**
 * "Calculate Checksum" of selected files, the external tools of the Command menu and their Preferences page, and
 * "Edit" with the editor configured for the file's pattern.
 */
class ChecksumEditorTest {

    /**
     * Expected digests, which the tests compare against the files they write: the three bytes
     * "abc" and a zero-length file.
     */
    private static final String ABC_MD5 = "900150983cd24fb0d6963f7d28e17f72";
    private static final String ABC_SHA256 = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";
    private static final String EMPTY_MD5 = "d41d8cd98f00b204e9800998ecf8427e";
    private static final String EMPTY_SHA256 = "e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855";

    /**
     * JUnit creates a fresh directory per test; it holds the program's base directory, the listed
     * files, the scripts and the marker file.
     */
    @TempDir
    Path dir;

    /**
     * Every widget call and event pump in these tests uses this default display, so they all run
     * on the thread that created it.
     */
    private final Display display = Display.getDefault();
    private Shell window;
    private MainController controller;

    @AfterEach
    void close() {
        // Disposes visible dialogs still owned by the main window, for example when a check failed
        // before its button was pressed, and then the window itself, so the next test starts with
        // no shells from this one.
        for (Shell shell : display.getShells()) {
            if (shell != window && shell.isVisible() && shell.getParent() == window) {
                shell.dispose();
            }
        }
        if (window != null && !window.isDisposed()) {
            window.dispose();
        }
    }

    /** The rows the task hands to the checksum dialog it opens. */
    @SuppressWarnings("unchecked")
    private static List<ChecksumRecord> rows(Callback callback) throws Exception {
        // Takes the first declared field whose type is a List; it throws AssertionError when the
        // callback has no such field.
        for (Field field : callback.getClass().getDeclaredFields()) {
            if (List.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return (List<ChecksumRecord>) field.get(callback);
            }
        }
        throw new AssertionError("no rows");
    }

    /** A script that appends its working directory and arguments to the marker file. */
    private Path recorder(String name, Path marker) throws Exception {
        // printf repeats its format for each argument, so the directory and every argument end in
        // '|', and ">>" appends one line per run. A run in /w with "-d" and "/l/sub" appends
        // "/w|-d|/l/sub|".
        Path script = Files.writeString(dir.resolve(name),
                "#!/bin/sh\nline=$(printf '%s|' \"$(pwd)\" \"$@\")\necho \"$line\" >> '" + marker + "'\n");
        // Owner-only read, write and execute lets the script be launched directly as the command.
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwx------"));
        return script;
    }

    /** Builds the program's objects as NortaNiaApp.startApplication does; the File Manager opens on the directory. */
    private ToolsStore openFileManager(Path left, List<ToolEntry> tools) throws Exception {
        // The lambda replaces the tool list in the settings model, so the Command menu is built
        // from the tools passed in.
        StartedProgram program = new StartedProgram(dir, left, left,
                model -> model.getCompareEngine().getAppSettings().getTools().setTools(tools));
        controller = program.controller;
        ToolsStore store = program.settings.getCompareEngine().getAppSettings().getTools();
        window = program.openFileManager();
        // The listing loads asynchronously; waiting for more than one row ensures the pane shows
        // the directory before any selection is made.
        waitFor(() -> leftTable().getItemCount() > 1);
        return store;
    }

    /**
     * Dispatches events for up to 10 s. When the queue is empty, a 20 ms no-op timer is scheduled
     * so display.sleep wakes and the condition is checked again. The final assertion turns a
     * timeout into a test failure.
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

    /**
     * Waits by dispatching events rather than sleeping, so timers, dialogs and background results
     * still run during the pause.
     */
    private void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    private Table leftTable() {
        // Relies on the left pane's table being the first Table that find returns for the window.
        return find(window, Table.class).get(0);
    }

    /** Selects the rows whose name starts with one of the names in the left pane, as a click/Shift+click does. */
    private void select(String... names) {
        Table table = leftTable();
        List<Integer> rows = new ArrayList<>();
        // A row is taken for every name it starts with. The count check then fails when any name
        // matches no row or more than one row.
        for (int i = 0; i < table.getItemCount(); i++) {
            for (String name : names) {
                if (table.getItem(i).getText(0).startsWith(name)) {
                    rows.add(i);
                }
            }
        }
        assertEquals(names.length, rows.size(), String.join(",", names));
        table.setFocus();
        // setSelection from code sends no Selection event, so FocusIn and Selection are fired by
        // hand, as a real click would deliver them.
        table.notifyListeners(SWT.FocusIn, new Event());
        table.setSelection(rows.stream().mapToInt(Integer::intValue).toArray());
        table.notifyListeners(SWT.Selection, new Event());
    }

    private static MenuItem item(Menu menu, String label) {
        // Show is fired first so that items built or enabled when the menu opens are present with
        // their current state. Labels match as a case-insensitive prefix with '&' removed, so
        // "Pref" finds "&Preferences...".
        menu.notifyListeners(SWT.Show, new Event());
        for (MenuItem item : menu.getItems()) {
            if (item.getText().replace("&", "").toLowerCase().startsWith(label.toLowerCase())) {
                return item;
            }
        }
        throw new AssertionError(label + " not in the menu");
    }

    private MenuItem menuItem(String menu, String label) {
        for (MenuItem top : window.getMenuBar().getItems()) {
            // Top-level menu titles must match exactly once '&' is removed.
            if (top.getText().replace("&", "").equals(menu)) {
                return item(top.getMenu(), label);
            }
        }
        throw new AssertionError(menu);
    }

    private static void choose(MenuItem item) {
        // Notifying a disabled item would still run its listeners, so the enabled state is
        // asserted first.
        assertTrue(item.getEnabled(), item.getText());
        item.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Once a dialog of the title and style is open (dialogs run their own event loop), runs the check on it and
     * presses the button; returns the check's outcome: null until then, else the error or "".
     */
    private Object[] onDialog(String title, int style, String button, java.util.function.Consumer<Shell> check) {
        // Must be called before the action that opens the dialog, because that action blocks
        // inside the dialog's own loop and only this timer can act there. The one-element array
        // carries the result out of the timer.
        Object[] outcome = new Object[1];
        display.timerExec(50, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    // A shell matches when it is visible, has exactly this title and has every bit
                    // of the given style.
                    if (shell.isVisible() && title.equals(shell.getText()) && (shell.getStyle() & style) == style) {
                        try {
                            check.accept(shell);
                            outcome[0] = "";
                        } catch (Throwable e) {
                            outcome[0] = e;
                        }
                        press(shell, button);
                        return;
                    }
                }
                // Re-arms every 50 ms until the dialog appears; the limit comes from await, whose
                // waitFor fails after 10 s.
                display.timerExec(50, this);
            }
        });
        return outcome;
    }

    private void await(Object[] outcome) {
        waitFor(() -> outcome[0] != null);
        // Errors such as a failed assertion are rethrown as they are. Any other throwable fails
        // the assertEquals below, which shows it.
        if (outcome[0] instanceof Error) {
            throw (Error) outcome[0];
        }
        assertEquals("", outcome[0]);
    }

    /** The texts of the message dialog's labels. */
    private static String texts(Shell dialog) {
        StringBuilder texts = new StringBuilder();
        // One line per label of the dialog, in the order find returns them.
        for (org.eclipse.swt.widgets.Label label : find(dialog, org.eclipse.swt.widgets.Label.class)) {
            texts.append(label.getText()).append('\n');
        }
        return texts.toString();
    }

    private static void press(Shell shell, String label) {
        for (Button button : find(shell, Button.class)) {
            // Presses the first button whose text equals the label once '&' is removed.
            if (button.getText().replace("&", "").equals(label)) {
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError(label);
    }

    /** The item of the checksum table's context menu, as a right click opens it. */
    private MenuItem contextItem(Table table, String label) {
        // A display filter records the menu that sends Show after MenuDetect, which is the table's
        // context menu. The filter is removed in finally so that later menus cannot overwrite the
        // result.
        Menu[] shown = new Menu[1];
        Listener listener = event -> shown[0] = (Menu) event.widget;
        display.addFilter(SWT.Show, listener);
        try {
            table.notifyListeners(SWT.MenuDetect, new Event());
            waitFor(() -> shown[0] != null);
        } finally {
            display.removeFilter(SWT.Show, listener);
        }
        return item(shown[0], label);
    }

    @Test
    void computesTheChecksumsOfEachSelectedFile() throws Exception {
        Files.writeString(dir.resolve("abc.txt"), "abc");
        Files.write(dir.resolve("empty"), new byte[0]);
        // The set keeps insertion order, and the assertions below expect the rows in that order.
        Set<FileEntry2> files = new LinkedHashSet<>(List.of(FileEntry2.named("abc.txt"), FileEntry2.named("empty")));

        // Runs the task directly, with no window or dialog; the Callback it returns holds the rows
        // for the dialog.
        Callback done = new ChecksumTask(null, files, LocalFileSystem.fromPath(dir), dir, null)
                .run(ProgressMonitor.SILENT, Cancellation.NONE);
        List<ChecksumRecord> rows = rows(done);

        assertEquals(2, rows.size());
        ChecksumRecord abc = rows.get(0);
        assertEquals("abc.txt", abc.name);
        assertEquals(ABC_MD5, abc.md5);
        // Expected SHA-1 of "abc".
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", abc.sha1);
        assertEquals(ABC_SHA256, abc.sha256);
        assertEquals("empty", rows.get(1).name);
        assertEquals(EMPTY_MD5, rows.get(1).md5);
    }

    @Test
    void calculateChecksumShowsAndCopiesTheChecksumsOfTheSelectedFiles() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Files.writeString(left.resolve("abc.txt"), "abc");
        Files.write(left.resolve("empty.bin"), new byte[0]);
        openFileManager(left, List.of());
        select("abc.txt", "empty.bin");

        // Column 0 holds the name, column 1 the MD5 and column 3 the SHA-256.
        Object[] outcome = onDialog("Calculate Checksum", SWT.PRIMARY_MODAL, "Close", dialog -> {
            Table table = find(dialog, Table.class).get(0);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < table.getItemCount(); i++) {
                rows.add(table.getItem(i).getText(0) + " " + table.getItem(i).getText(1) + " "
                         + table.getItem(i).getText(3));
            }
            // The rows are sorted because this check does not fix the table's row order.
            rows.sort(null);
            assertEquals(List.of("abc.txt " + ABC_MD5 + " " + ABC_SHA256,
                                 "empty.bin " + EMPTY_MD5 + " " + EMPTY_SHA256), rows);

            // Copy MD5 of both rows: a line each, in the table's order
            table.selectAll();
            contextItem(table, "Copy MD5").notifyListeners(SWT.Selection, new Event());
            Clipboard clipboard = new Clipboard(display);
            try {
                // Copy MD5 writes one digest per selected row, in table order, joined by the
                // platform line separator.
                assertEquals(table.getItem(0).getText(1) + System.lineSeparator() + table.getItem(1).getText(1),
                             clipboard.getContents(TextTransfer.getInstance()));
            } finally {
                clipboard.dispose();
            }

        });
        choose(menuItem("File", "Calculate Checksum"));
        await(outcome);
    }

    @Test
    void aFileThatCannotBeReadIsReportedAndNoProgressDialogBlocksTheMessage() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        // The link points at a path that does not exist, so reading it fails.
        Files.createSymbolicLink(left.resolve("broken.lnk"), dir.resolve("missing"));
        openFileManager(left, List.of());
        select("broken.lnk");

        // The failure appears under the same title as the result dialog but has no checksum table.
        Object[] outcome = onDialog("Calculate Checksum", SWT.PRIMARY_MODAL, "Close", message -> {
            assertTrue(texts(message).contains("Failed to read 'broken.lnk'."), texts(message));
            assertTrue(find(message, Table.class).isEmpty(), "no checksum table");
            pause(1000); // the delayed progress dialog would open now
            // No visible application-modal shell may sit above the message while it is open.
            for (Shell shell : display.getShells()) {
                assertFalse(shell.isVisible() && (shell.getStyle() & SWT.APPLICATION_MODAL) != 0,
                        "a modal dialog over the message: " + shell.getText());
            }
        });
        choose(menuItem("File", "Calculate Checksum"));
        await(outcome);
    }

    @Test
    void theToolsMenuRunsAToolOnlyWhenChosenWithItsPlaceholdersExpanded() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Files.writeString(left.resolve("abc.txt"), "abc");
        Files.writeString(left.resolve("notes.md"), "#");
        Files.createDirectory(left.resolve("sub"));
        Path marker = dir.resolve("marker.txt");
        Path script = recorder("rec.sh", marker);
        Path work = Files.createDirectory(dir.resolve("work"));
        // OnText applies only to files matching *.txt and runs in work. OnDir has an empty pattern
        // and no working directory. Missing names a program that does not exist.
        openFileManager(left, List.of(
                new Tool("OnText", "*.txt", new ResolvedCommand(script.toString(), "-f ${file} -c \"${currentDir}\""),
                        work.toString()),
                new Tool("OnDir", "", new ResolvedCommand(script.toString(), "-d ${dir}"), null),
                new Tool("Missing", "", new ResolvedCommand(dir.resolve("no-such-tool").toString(), ""), null)));
        MenuItem tools = menuItem("Command", "Tools");
        // No marker file yet shows that building the menu launched nothing.
        assertFalse(Files.exists(marker), "building the menu runs no tool");

        select("notes.md");
        assertFalse(item(tools.getMenu(), "OnText").getEnabled(), "the file pattern doesn't match");
        assertFalse(item(tools.getMenu(), "OnDir").getEnabled(), "a file is no directory");
        select("sub");
        assertFalse(item(tools.getMenu(), "OnText").getEnabled(), "a directory is no file");
        choose(item(tools.getMenu(), "OnDir"));
        waitFor(() -> marker.toFile().length() > 0);
        select("abc.txt");
        choose(item(tools.getMenu(), "OnText"));
        waitFor(() -> {
            try {
                return Files.readAllLines(marker).size() == 2;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        // OnDir ran in left with ${dir} expanded to left/sub. OnText ran in its working directory
        // with ${file} expanded to the full path. The quotes around ${currentDir} were removed,
        // leaving left as a single argument.
        assertEquals(List.of(left + "|-d|" + left.resolve("sub") + "|",
                             work + "|-f|" + left.resolve("abc.txt") + "|-c|" + left + "|"),
                     Files.readAllLines(marker));

        // A tool that cannot be started is reported in a dialog titled "Tool " plus the tool's
        // name.
        Object[] outcome = onDialog("Tool Missing", SWT.PRIMARY_MODAL, "Close",
                message -> assertTrue(texts(message).contains("Failed to launch the tool."), texts(message)));
        choose(item(tools.getMenu(), "Missing"));
        await(outcome);
    }

    @Test
    void thePreferencesToolsAndEditorsPagesChangeTheToolsMenuAndTheEditor() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Files.writeString(left.resolve("abc.txt"), "abc");
        Path marker = dir.resolve("marker.txt");
        Path editor = recorder("edit.sh", marker);
        ToolsStore store = openFileManager(left, List.of(new Tool("Mine", "", new ResolvedCommand("true", ""), null)));
        // Associations are given in order *.md then *.txt; abc.txt must reach the second entry.
        store.getAssociations().setCommands(List.of(new EditorCommand("*.md", "/nonexistent", "${file}"),
                                                    new EditorCommand("*.txt", editor.toString(), "-e ${file}")));

        choose(menuItem("Edit", "Pref"));
        Shell preferences = java.util.Arrays.stream(display.getShells())
                .filter(shell -> shell.getText().equals("Preferences")).findFirst().orElseThrow();
        // After Re-Add Defaults the list is Mine followed by Terminal, as asserted below.
        press(preferences, "Re-Add Defaults");
        // The 7z path field is found by its text, which equals the stored path.
        Text sevenZip = find(preferences, Text.class).stream()
                .filter(text -> text.getText().equals(store.getSevenZip().toString())).findFirst().orElseThrow();
        // An empty path makes OK show a validation message and keep the window open.
        sevenZip.setText("");
        Object[] outcome = onDialog("Preferences", SWT.PRIMARY_MODAL, "Close",
                message -> assertTrue(texts(message).contains("Please provide a 7z executable."), texts(message)));
        press(preferences, "OK");
        await(outcome);
        assertFalse(preferences.isDisposed(), "the window stays open");
        sevenZip.setText(store.getSevenZip().toString());
        press(preferences, "OK");
        waitFor(preferences::isDisposed);

        // the windows take the new tools at once
        assertEquals(List.of("Mine", "Terminal"), store.getTools().stream().map(ToolEntry::getName).toList());
        // item throws when Terminal is absent, so this checks that the open window's menu already
        // has the new tool.
        item(menuItem("Command", "Tools").getMenu(), "Terminal");

        // Edit (F4) takes the editor whose pattern matches the file
        select("abc.txt");
        choose(menuItem("File", "Edit"));
        waitFor(() -> marker.toFile().length() > 0);
        // The editor ran in the file's directory with "-e ${file}" expanded to the file's full
        // path.
        assertEquals(List.of(left + "|-e|" + left.resolve("abc.txt") + "|"), Files.readAllLines(marker));
    }

    @Test
    void editsWithTheEditorOfTheFirstMatchingPatternAndTheFileInItsPlaceholder() throws Exception {
        Path out = dir.resolve("args.txt");
        Path script = Files.writeString(dir.resolve("edit.sh"), "#!/bin/sh\nprintf '%s|' \"$@\" > '" + out + "'\n");
        Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwx------"));
        // The second section has no parameters entry.
        ConfigStore store = ConfigStore.createSettings().getStore("editors");
        store.write(() -> {
            ConfigSection md = store.addSection();
            md.putString("pattern", "*.md");
            md.putString("command", script.toString());
            md.putString("parameters", "-n ${file}");
            ConfigSection other = store.addSection();
            other.putString("pattern", "*.txt");
            other.putString("command", "/nonexistent");
            return null;
        });
        ExternalEditors editors = new ExternalEditors(store);

        // No pattern matches a .doc name, so the list is empty.
        assertTrue(editors.findCommands("a.doc").isEmpty());
        // Only *.md matches; the space in the name must not affect the match.
        List<?> commands = editors.findCommands("read me.md");
        assertEquals(1, commands.size());

        Shell shell = new Shell(Display.getDefault());
        try {
            Path file = dir.resolve("read me.md");
            // Runnable::run is passed as the executor, so any step given to it runs on the calling
            // thread.
            EditAction.launch((ResolvedCommand) commands.get(0), file, Runnable::run, new PanelContext(shell));
            long end = System.currentTimeMillis() + 10_000;
            // No dialog is expected here, so the output file is polled with Thread.sleep for up to
            // 10 s instead of pumping events.
            while (!(Files.exists(out) && Files.size(out) > 0) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // The path with a space arrives as one argument, so the output is "-n|" followed by
            // the path and a final '|'.
            assertEquals("-n|" + file + "|", Files.readString(out));
        } finally {
            shell.dispose();
        }
    }
}
