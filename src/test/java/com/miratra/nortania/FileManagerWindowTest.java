package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.miratra.nortania.StartedProgram.find;
import static com.miratra.nortania.StartedProgram.names;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.sc.application.ApplicationPaths;

import nortania.Favorite;
import nortania.FavoritesStore;

/** The File Manager window as the start opens it: two panes, the File menu following the selection, Copy To. */
class FileManagerWindowTest {

    @TempDir
    Path dir;

    private final Display display = Display.getDefault();
    private Shell window;
    private SyncModel settings;

    @AfterEach
    void close() {
        if (window != null && !window.isDisposed()) {
            window.dispose();
        }
    }

    /** Builds the program's objects as NortaNiaApp.startApplication does, then handles a start without paths. */
    private Shell openFileManager(Path left, Path right) throws Exception {
        StartedProgram program = new StartedProgram(dir, left, right, model -> { });
        settings = program.settings;
        assertFalse(program.legacy.getState(settings.getCompareEngine().getModeSettings(), true).needsSetup());
        window = program.openFileManager();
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
        return menuItem("File", label);
    }

    private MenuItem menuItem(String menuTitle, String label) {
        for (MenuItem cascade : window.getMenuBar().getItems()) {
            if (!cascade.getText().equals(menuTitle)) {
                continue;
            }
            Menu menu = cascade.getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            for (MenuItem item : menu.getItems()) {
                if (item.getText().replace("&", "").startsWith(label)) {
                    return item;
                }
            }
        }
        throw new AssertionError(label + " not in the " + menuTitle + " menu");
    }

    private void choose(String menuTitle, String label) {
        MenuItem item = menuItem(menuTitle, label);
        assertTrue(item.getEnabled(), label + " enabled");
        if ((item.getStyle() & SWT.CHECK) != 0) {
            item.setSelection(!item.getSelection());
        }
        item.notifyListeners(SWT.Selection, new Event());
    }

    /** The path above the pane: the first shows the left pane's folder, the second the right's. */
    private String pathOf(int pane) {
        return find(window, StyledText.class).get(pane).getText();
    }

    private Table pane(int index) {
        return find(window, Table.class).get(index);
    }

    private void open(Table table, String name) {
        select(table, indexOf(table, name));
        table.notifyListeners(SWT.DefaultSelection, new Event());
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
                for (Button button : find(dialog, Button.class)) {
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
        List<Table> tables = find(window, Table.class);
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

    @Test
    void preferencesSavesItsPagesReadsThemBackAndTheWindowFollows() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Files.createDirectory(left.resolve("sub"));
        Files.setPosixFilePermissions(Files.writeString(left.resolve("a.txt"), "a"),
                                      java.nio.file.attribute.PosixFilePermissions.fromString("rw-r-----"));
        openFileManager(left, left);
        Table leftTable = find(window, Table.class).get(0);
        waitFor(() -> names(leftTable).contains("sub"));
        assertEquals("rw-r-----", leftTable.getItem(indexOf(leftTable, "a.txt")).getText(4), "the permissions column");

        // Edit > Preferences opens the window with its pages
        Menu edit = window.getMenuBar().getItem(1).getMenu();
        edit.notifyListeners(SWT.Show, new Event());
        MenuItem preferences = edit.getItems()[edit.getItemCount() - 1];
        assertEquals("Preferences", preferences.getText());
        preferences.notifyListeners(SWT.Selection, new Event());
        Shell dialog = display.getActiveShell() != window ? display.getActiveShell() : display.getShells()[display.getShells().length - 1];
        assertEquals("Preferences", dialog.getText());
        org.eclipse.swt.widgets.List pages = find(dialog, org.eclipse.swt.widgets.List.class).get(0);
        assertEquals(List.of("File Manager", "File Encoding", "Editors", "Favorites", "Tools"), List.of(pages.getItems()));

        List<Button> buttons = find(dialog, Button.class);
        Button brackets = buttons.stream().filter(b -> b.getText().replace("&", "").contains("[brackets]")).findFirst().get();
        brackets.setSelection(true);
        buttons.stream().filter(b -> b.getText().replace("&", "").startsWith("Extension")).findFirst().get().setSelection(true);
        Button leftEncoding = buttons.stream().filter(b -> b.getText().replace("&", "").equals("Encoding")).findFirst().get();
        leftEncoding.setSelection(true);
        leftEncoding.notifyListeners(SWT.Selection, new Event());
        buttons.stream().filter(b -> b.getText().replace("&", "").equals("OK")).findFirst().get().notifyListeners(SWT.Selection, new Event());
        assertTrue(dialog.isDisposed());
        waitFor(() -> names(leftTable).contains("[sub]"));
        TableItem file = leftTable.getItem(indexOf(leftTable, "a"));
        assertEquals(List.of("a", "txt"), List.of(file.getText(0), file.getText(1)), "the extension in its own column");

        // the next start reads them back
        SyncModel next = new SyncModel(new TreeSet<>(), ApplicationPaths.create("nortania", dir.resolve("home")));
        assertTrue(next.getCompareEngine().getAppSettings().getUiSettings().isShowDirsInBrackets());
        assertEquals(java.nio.charset.Charset.defaultCharset().name(), next.getCompareEngine().getEncodingSettings().getLeft());
        assertEquals(null, next.getCompareEngine().getEncodingSettings().getRight());
    }

    @Test
    void openParentBackAndForwardMoveThroughTheFoldersAndTheLastFolderIsKept() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Files.createDirectories(left.resolve("sub/deeper"));
        Path right = Files.createDirectory(dir.resolve("right"));
        openFileManager(left, right);
        Table table = pane(0);
        waitFor(() -> names(table).contains("sub"));
        assertTrue(window.getText().contains("(File Manager)"), window.getText());

        open(table, "sub");
        waitFor(() -> pathOf(0).equals(left.resolve("sub").toString()) && names(table).contains("deeper"));
        assertEquals(left.resolve("sub"), settings.getContentSettings().getSessionSettings().getLeftDir().getLastDir(),
                     "the folder of each side is kept for the next start");
        choose("Goto", "Parent");
        waitFor(() -> pathOf(0).equals(left.toString()) && names(table).contains("sub"));
        assertTrue(menuItem("Goto", "Previous").getEnabled());
        assertFalse(menuItem("Goto", "Next").getEnabled(), "no forward history yet");

        choose("Goto", "Previous");
        waitFor(() -> pathOf(0).equals(left.resolve("sub").toString()));
        choose("Goto", "Next");
        waitFor(() -> pathOf(0).equals(left.toString()));
        assertEquals(right.toString(), pathOf(1), "the other pane stays");

        // the pane's own back button (its right-click lists the history) goes back too
        Button back = find(window, Button.class).stream()
                .filter(button -> String.valueOf(button.getToolTipText()).startsWith("Go to previous directory")).findFirst().orElseThrow();
        assertTrue(back.isEnabled());
        back.notifyListeners(SWT.Selection, new Event());
        waitFor(() -> pathOf(0).equals(left.resolve("sub").toString()));
    }

    @Test
    void aRememberedFolderThatIsGoneOpensItsParent() throws Exception {
        Path right = Files.createDirectory(dir.resolve("right"));
        openFileManager(dir.resolve("gone"), right);
        waitFor(() -> pathOf(0).equals(dir.toString()) && names(pane(0)).contains("right"));
    }

    @Test
    void aClickOnASegmentOfThePathOpensThatFolderAndItsMenuCopiesThePathUpToIt() throws Exception {
        Path left = Files.createDirectories(dir.resolve("left/sub/deeper"));
        openFileManager(left, left);
        waitFor(() -> pathOf(0).equals(left.toString()));
        StyledText path = find(window, StyledText.class).get(0);
        Event click = new Event();
        click.button = 1;
        click.count = 1;
        Point sub = path.getLocationAtOffset(path.getText().lastIndexOf("sub") + 1);
        click.x = sub.x;
        click.y = sub.y + 2;
        path.notifyListeners(SWT.MouseDown, click);
        path.notifyListeners(SWT.MouseUp, click);
        waitFor(() -> pathOf(0).equals(dir.resolve("left/sub").toString()) && names(pane(0)).contains("deeper"));

        // the right-click menu on "left": Copy puts the path up to that segment on the clipboard
        List<Menu> popups = new ArrayList<>();
        Listener shown = event -> {
            if (event.widget instanceof Menu) {
                popups.add((Menu) event.widget);
            }
        };
        display.addFilter(SWT.Show, shown);
        Clipboard clipboard = new Clipboard(display);
        try {
            Event menu = new Event();
            Point at = path.toDisplay(path.getLocationAtOffset(path.getText().lastIndexOf("left") + 1));
            menu.x = at.x;
            menu.y = at.y + 2;
            path.notifyListeners(SWT.MenuDetect, menu);
            waitFor(() -> !popups.isEmpty() && popups.get(0).getItemCount() == 2);
            assertEquals("Select Path", popups.get(0).getItem(0).getText().replace("&", ""));
            popups.get(0).setVisible(false);
            popups.get(0).getItem(1).notifyListeners(SWT.Selection, new Event());
            assertEquals(dir.resolve("left") + java.io.File.separator,
                         clipboard.getContents(TextTransfer.getInstance()));
        } finally {
            display.removeFilter(SWT.Show, shown);
            clipboard.dispose();
        }
    }

    @Test
    void showHiddenEntriesTogglesTheDotEntriesAndTheSetting() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Files.writeString(left.resolve(".hidden"), "h");
        Files.writeString(left.resolve("shown.txt"), "s");
        openFileManager(left, left);
        Table table = pane(0);
        waitFor(() -> names(table).contains("shown.txt"));
        assertTrue(names(table).contains(".hidden"), "shown by default");
        assertTrue((menuItem("View", "Show Hidden Entries").getStyle() & SWT.CHECK) != 0);

        choose("View", "Show Hidden Entries");
        waitFor(() -> !names(table).contains(".hidden") && !names(pane(1)).contains(".hidden"));
        assertTrue(names(table).contains("shown.txt"));
        assertFalse(menuItem("View", "Show Hidden Entries").getSelection());
        assertFalse(settings.getCompareEngine().getAppSettings().getUiSettings().isShowHiddenFiles());

        choose("View", "Show Hidden Entries");
        waitFor(() -> names(table).contains(".hidden"));
    }

    @Test
    void aSortingRememberedForAPathComesBackWithThePath() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Files.writeString(left.resolve("a-big.txt"), "x".repeat(300));
        Files.writeString(left.resolve("b-small.txt"), "x");
        Files.createDirectory(left.resolve("sub"));
        openFileManager(left, left);
        Table table = pane(0);
        waitFor(() -> names(table).contains("b-small.txt"));
        select(table, indexOf(table, "a-big"));
        assertTrue(indexOf(table, "a-big") < indexOf(table, "b-small"), "by name");

        table.getColumn(2).notifyListeners(SWT.Selection, new Event());
        assertTrue(indexOf(table, "b-small") < indexOf(table, "a-big"), "by size: " + names(table));
        assertFalse(menuItem("View", "Remember Sorting For This Path").getSelection());
        choose("View", "Remember Sorting For This Path");
        assertTrue(menuItem("View", "Remember Sorting For This Path").getSelection());

        open(table, "sub");
        waitFor(() -> pathOf(0).endsWith("sub"));
        choose("Goto", "Parent");
        waitFor(() -> pathOf(0).equals(left.toString()) && names(table).contains("b-small.txt"));
        assertTrue(indexOf(table, "b-small") < indexOf(table, "a-big"), "the path's own sorting: " + names(table));
    }

    @Test
    void favoritesOpenWithTheirShortcutAndRefuseADirectoryOrNameUsedTwice() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Path right = Files.createDirectory(dir.resolve("right"));
        Path home = Files.createDirectory(dir.resolve("homeDir"));
        openFileManager(left, right);
        FavoritesStore favorites = settings.getCompareEngine().getAppSettings().getFavorites();
        favorites.setFavorites(new ArrayList<>(List.of(new Favorite("H Home", home), new Favorite("Right", right))));
        Table table = pane(0);
        waitFor(() -> pathOf(0).equals(left.toString()) && !pathOf(1).isEmpty());

        // Shift+H in a pane opens the favorite "H Home"
        Event key = new Event();
        key.keyCode = 'h';
        key.stateMask = SWT.SHIFT;
        table.notifyListeners(SWT.KeyDown, key);
        waitFor(() -> pathOf(0).equals(home.toString()));

        // Change Path: Enter on a typed path opens that path, though the favorites' paths contain it
        whenDialogOpens(popup -> {
            Text field = find(popup, Text.class).get(0);
            field.setText(dir.toString());
            field.notifyListeners(SWT.DefaultSelection, new Event());
        });
        choose("Directory", "Change Path");
        waitFor(() -> pathOf(0).equals(dir.toString()));

        // Remember/Edit Favorite on the right pane (a favorite already) edits it in its dialog on the Favorites
        // page; a name used by another favorite is refused with a message
        List<String> messages = new ArrayList<>();
        select(pane(1), 0);
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    List<Text> fields = shell == window ? List.of() : find(shell, Text.class);
                    if (shell.isVisible() && !fields.isEmpty() && fields.get(0).getText().equals("Right")) {
                        fields.get(0).setText("H Home");
                        fields.get(0).notifyListeners(SWT.Modify, new Event());
                        for (Label label : find(shell, Label.class)) {
                            messages.add(label.getText());
                        }
                        shell.close();
                        return;
                    }
                }
                display.timerExec(50, this);
            }
        });
        choose("Directory", "Remember/Edit Favorite");
        waitFor(() -> !messages.isEmpty());
        for (Shell shell : display.getShells()) {
            if (shell != window && shell.getParent() == window) {
                shell.close();
            }
        }
        assertTrue(messages.contains("This name is already used for a different favorite."), messages.toString());
    }

    @Test
    void copyToOfALoneFifoLeavesItOutAndTellsOfIt() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Path right = Files.createDirectory(dir.resolve("right"));
        assertEquals(0, new ProcessBuilder("mkfifo", left.resolve("p3").toString()).start().waitFor());
        openFileManager(left, right);
        Table table = pane(0);
        waitFor(() -> names(table).contains("p3"));
        select(table, indexOf(table, "p3"));
        List<String> told = new ArrayList<>();
        whenDialogOpens(dialog -> {
            press(dialog, "Copy");
            whenDialogOpens(message -> {
                told.addAll(labels(message));
                message.close();
            });
        });
        fileMenuItem("Copy To").notifyListeners(SWT.Selection, new Event());
        waitAnswered(() -> !told.isEmpty());
        assertTrue(told.contains(left.resolve("p3").toString()), told.toString());
        assertFalse(Files.exists(right.resolve("p3"), LinkOption.NOFOLLOW_LINKS));
    }

    @Test
    void copyPathNameAndDirectoryPutTheSelectedEntryOnTheClipboard() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Files.writeString(left.resolve("a.txt"), "alpha");
        openFileManager(left, left);
        Table table = pane(0);
        waitFor(() -> names(table).contains("a.txt"));
        select(table, indexOf(table, "a.txt"));
        Clipboard clipboard = new Clipboard(display);
        try {
            choose("Edit", "Copy Path");
            assertEquals(left.resolve("a.txt").toString(), clipboard.getContents(TextTransfer.getInstance()));
            choose("Edit", "Copy Name");
            assertEquals("a.txt", clipboard.getContents(TextTransfer.getInstance()));
            choose("Edit", "Copy Directory");
            assertEquals(left.toString(), clipboard.getContents(TextTransfer.getInstance()));
        } finally {
            clipboard.dispose();
        }
    }

    @Test
    void toggleAndInvertSelectionMarkEntriesButNeverTheParentLink() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Files.writeString(left.resolve("a.txt"), "a");
        Files.writeString(left.resolve("b.txt"), "b");
        Files.writeString(left.resolve("c.txt"), "c");
        openFileManager(left, left);
        Table table = pane(0);
        waitFor(() -> names(table).contains("c.txt"));
        Event click = new Event();
        click.item = table.getItem(indexOf(table, "a.txt"));
        table.notifyListeners(SWT.Selection, click);
        table.deselectAll();

        choose("Edit", "Toggle Selection");
        choose("Edit", "Toggle Selection");
        assertEquals(List.of("a.txt", "b.txt"), selectedNames(table), "two toggled, the cursor moving down");
        choose("Edit", "Invert Selection");
        assertEquals(List.of("c.txt"), selectedNames(table));
        choose("Edit", "Invert Selection");
        assertEquals(List.of("a.txt", "b.txt"), selectedNames(table), "not the parent link");
    }

    private static List<String> selectedNames(Table table) {
        List<String> selected = new ArrayList<>();
        for (TableItem item : table.getSelection()) {
            selected.add(item.getText(0));
        }
        return selected;
    }

    @Test
    void theMenusShowLabelsAndNewWindowOpensASecondFileManager() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        openFileManager(left, left);
        for (String[] item : new String[][] {{"File", "Exit"}, {"Edit", "Paste"}, {"Edit", "Find"},
                {"Edit", "Preferences"}, {"Command", "New Window"}, {"Help", "About"}, {"Help", "Check For New Version"}}) {
            menuItem(item[0], item[1]);
        }
        Shell first = window;
        choose("Command", "New Window");
        List<Shell> windows = new ArrayList<>();
        waitFor(() -> {
            windows.clear();
            for (Shell shell : display.getShells()) {
                if ("main".equals(shell.getData()) && shell.isVisible()) {
                    windows.add(shell);
                }
            }
            return windows.size() == 2;
        });
        windows.remove(first);
        window = windows.get(0);
        choose("File", "Exit");
        waitFor(window::isDisposed);
        window = first;
        assertFalse(first.isDisposed(), "Exit closes its own window");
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
        List<Table> tables = find(window, Table.class);
        waitFor(() -> names(tables.get(0)).size() >= 1 && names(tables.get(1)).size() >= 1);

        // a file selected in each pane: "Compare Files…" compares them
        select(tables.get(0), indexOf(tables.get(0), "a.txt"));
        select(tables.get(1), indexOf(tables.get(1), "a.txt"));
        menuItem("Command", "Compare Files").notifyListeners(SWT.Selection, new Event());
        waitFor(() -> shellTitled("a.txt \u2194 a.txt") != null);
        shellTitled("a.txt \u2194 a.txt").dispose();

        // "Merge Files…" asks for the three files, then opens the merge
        menuItem("Command", "Merge Files").notifyListeners(SWT.Selection, new Event());
        waitFor(() -> shellTitled("Merge Files") != null);
        Shell dialog = shellTitled("Merge Files");
        List<org.eclipse.swt.widgets.Text> fields = find(dialog, org.eclipse.swt.widgets.Text.class);
        fields.get(0).setText(left.resolve("a.txt").toString());
        fields.get(1).setText(right.resolve("a.txt").toString());
        fields.get(2).setText(merge.toString());
        for (Button button : find(dialog, Button.class)) {
            if (button.getText().equals("Merge")) {
                button.notifyListeners(SWT.Selection, new Event());
                break;
            }
        }
        waitFor(() -> shellTitled("Merge: m.txt") != null);
        assertTrue(dialog.isDisposed());
        shellTitled("Merge: m.txt").dispose();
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
        for (Button button : find(dialog, Button.class)) {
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
        for (Control control : find(dialog, Control.class)) {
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
        for (Control control : find(dialog, Control.class)) {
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
        Table leftTable = find(window, Table.class).get(0);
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
        Table leftTable = find(window, Table.class).get(0);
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

    /** Packs a.txt and sub through the Pack dialog as the type of that index, typing a source first: its texts are kept. */
    private void pack(Table table, int type, Path archive, List<String> texts) {
        selectNames(table, "a.txt", "sub");
        whenDialogOpens(dialog -> {
            Combo types = find(dialog, Combo.class).get(1);
            types.select(type);
            types.notifyListeners(SWT.Selection, new Event());
            texts.add(find(dialog, Combo.class).get(0).getText());
            typePath(dialog, "a.txt");
            texts.addAll(labels(dialog));
            typePath(dialog, archive.toString());
            press(dialog, "Pack");
        });
        fileMenuItem("Pack").notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void packRefusesASourceAsArchiveAndWritesZipTarGzAnd7z() throws Exception {
        Path left = Files.createDirectory(dir.resolve("left"));
        Path right = Files.createDirectory(dir.resolve("right"));
        Files.writeString(left.resolve("a.txt"), "alpha");
        Files.writeString(Files.createDirectory(left.resolve("sub")).resolve("b.txt"), "beta");
        openFileManager(left, right);
        Table leftTable = find(window, Table.class).get(0);
        waitFor(() -> names(leftTable).containsAll(List.of("a.txt", "sub")));

        List<String> messages = new ArrayList<>();
        for (String name : new String[] {"p.zip", "p.tar.gz"}) {
            Path archive = right.resolve(name);
            pack(leftTable, name.endsWith(".zip") ? 0 : 1, archive, messages);
            List<String> entries = new ArrayList<>();
            waitAnswered(() -> {
                entries.clear();
                try (InputStream file = Files.newInputStream(archive);
                     ArchiveInputStream<?> in = name.endsWith(".zip") ? new ZipArchiveInputStream(file)
                         : new TarArchiveInputStream(new GzipCompressorInputStream(file))) {
                    for (ArchiveEntry e; (e = in.getNextEntry()) != null; ) {
                        entries.add(e.getName() + (e.isDirectory() ? "" : "=" + new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                    }
                } catch (Exception e) {
                    return false;
                }
                return entries.size() == 3;
            });
            assertEquals(List.of("a.txt=alpha", "sub/", "sub/b.txt=beta"), entries.stream().sorted().toList(), name);
        }
        // the offered name follows the type
        assertTrue(messages.containsAll(List.of("left.zip", "left.tar.gz", "Can't overwrite source files.")), messages.toString());

        // 7z through the 7z program
        Path sevenZ = right.resolve("p.7z");
        pack(leftTable, 2, sevenZ, messages);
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
