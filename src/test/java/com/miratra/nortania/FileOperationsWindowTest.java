/*
 * Drives the File Manager window through its menus, dialogs and drag-and-drop listeners on trees
 * built in a temporary directory, then checks the results on disk. Each test opens the window with
 * openFileManager, makes a pane active and picks rows with select, queues dialog answers with
 * answer, clicks a menu item with run, and waits with waitFor, which pumps the SWT event loop
 * until a condition holds or ten seconds pass. answer starts a repeating display timer that finds
 * each new dialog, records its texts in seen and applies the queued answers in order. Because seen
 * grows over the whole test, assertions that index it count every dialog opened before. Drag and
 * drop is simulated by building SWT's event objects through reflection and calling the panes'
 * listeners directly.
 */
package com.miratra.nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.miratra.nortania.StartedProgram.find;
import static com.miratra.nortania.StartedProgram.names;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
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
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;



/** The File Manager's file operations as the user runs them from the window's menus, on a temporary tree. */
class FileOperationsWindowTest {

    /**
     * JUnit gives each test a fresh directory; the panes' trees, the redirected home with its
     * trash, and the tmpfs mount point all live below it.
     */
    @TempDir
    Path dir;

    /**
     * The display the window runs on; waitFor and the answer timer both run their work on this one
     * thread.
     */
    private final Display display = Display.getDefault();
    private Shell window;
    private Table leftTable;
    private Table rightTable;
    /**
     * Each dialog's title and texts, appended in the order the dialogs were found, including
     * dialogs closed without an answer; tests check entries by index, and waitFor prints the list
     * when it times out.
     */
    private final List<String> seen = new ArrayList<>();

    @AfterEach
    void close() {
        // Skipped when openFileManager failed before window was set, or when the window is already
        // gone.
        if (window != null && !window.isDisposed()) {
            window.dispose();
        }
    }

    /** Opens the File Manager as a start without paths does (see FileManagerWindowTest), left and right as given. */
    private void openFileManager(Path left, Path right) throws Exception {
        // The no-op lambda is passed as the model callback; the window returned is the File
        // Manager's shell.
        window = new StartedProgram(dir, left, right, model -> { }).openFileManager();
        // The first table found is taken as the left pane and the second as the right, so this
        // depends on the order find returns them.
        List<Table> tables = find(window, Table.class);
        leftTable = tables.get(0);
        rightTable = tables.get(1);
        // No test selects rows before both listings have arrived; the thresholds count the rows as
        // names reports them.
        waitFor(() -> names(leftTable).size() > 1 && !names(rightTable).isEmpty());
    }

    /**
     * Runs pending events instead of sleeping on the thread, because file work, listing refreshes
     * and the answer timer all need the event loop to progress.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is tested before each event, so a condition that already holds returns
        // without dispatching anything.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // readAndDispatch runs one pending event; when there is none, sleep blocks until the
            // display has work, so the loop does not spin.
            if (!display.readAndDispatch()) {
                display.sleep();
                display.wake();
            }
        }
        // Checked once more after the loop: a timeout fails with the dialogs seen so far, while a
        // condition that became true at the deadline still passes.
        assertTrue(condition.getAsBoolean(), "dialogs seen: " + seen);
    }

    /** Lets the events of the window run for a while. */
    private void settle() {
        // A condition that turns true after 500 ms makes waitFor dispatch events for half a
        // second; its final assertion then always holds.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Makes the pane active and selects the rows of these names (directories shown as "[name]" or "name"). */
    private void select(Table table, String... names) {
        // FocusIn is sent by hand as well as setFocus, so listeners that track the active pane run
        // whether or not the platform delivers the focus event.
        table.setFocus();
        table.notifyListeners(SWT.FocusIn, new Event());
        table.deselectAll();
        List<String> shown = names(table);
        for (String name : names) {
            // indexOf gives -1 for a missing form, so the larger value picks whichever form is
            // shown: for a directory shown as "[tree]" at row 2, max(-1, 2) gives 2.
            int index = Math.max(shown.indexOf(name), shown.indexOf("[" + name + "]"));
            assertTrue(index >= 0, name + " not in " + shown);
            // select adds to the selection, so several names build a multi-selection; with no
            // names the pane is only made active with nothing selected.
            table.select(index);
        }
        // A programmatic selection sends no Selection event in SWT, so it is sent here for the
        // window to react to the new rows.
        table.notifyListeners(SWT.Selection, new Event());
    }

    /** Runs the item of the window's menu (e.g. "File", "Move To"), as a click on it. */
    private void run(String menu, String label) {
        // Menu texts are compared with the mnemonic "&" removed; the top menu must match exactly,
        // the item only by its start, so text after the label is ignored.
        for (MenuItem top : window.getMenuBar().getItems()) {
            if (!top.getText().replace("&", "").equals(menu)) {
                continue;
            }
            Menu items = top.getMenu();
            // Show is sent first so any listener that fills or enables the items on opening runs
            // before they are read.
            items.notifyListeners(SWT.Show, new Event());
            for (MenuItem item : items.getItems()) {
                if (item.getText().replace("&", "").startsWith(label)) {
                    // A disabled item fails the test rather than being clicked.
                    assertTrue(item.getEnabled(), label + " is enabled");
                    // The action runs inside this call; if it opens a dialog and runs that
                    // dialog's event loop, run returns only after the dialog closes, which is why
                    // tests queue answers before calling run.
                    item.notifyListeners(SWT.Selection, new Event());
                    return;
                }
            }
        }
        // Reached when no top menu has this name or none of its items starts with the label.
        throw new AssertionError(label + " not in the " + menu + " menu");
    }

    /**
     * Answers not yet used, taken from the front, so answers from separate answer calls are used
     * in call order.
     */
    private final List<Consumer<Shell>> pending = new ArrayList<>();
    /**
     * Shells already handled; the timer never picks the same dialog twice.
     */
    private final List<Shell> answered = new ArrayList<>();
    /**
     * Set once, so each test starts a single timer chain; later answer calls only add to pending.
     */
    private boolean polling;

    /**
     * Answers the next dialogs that open over the window, one answer each, in order; a dialog beyond the answers is
     * closed (and seen), so that the test fails instead of waiting.
     */
    @SafeVarargs
    private void answer(Consumer<Shell>... answers) {
        pending.addAll(List.of(answers));
        if (polling) {
            return;
        }
        polling = true;
        // The first check comes 100 ms later on the UI thread; the runnable then reschedules
        // itself every 50 ms until the window is disposed.
        display.timerExec(100, new Runnable() {
            public void run() {
                // Ends the chain once close has disposed the window after the test.
                if (window.isDisposed()) {
                    return;
                }
                Shell dialog = null;
                // A dialog is a visible shell other than the window, not handled yet, holding at
                // least one button; if several qualify, the last in getShells order is taken.
                for (Shell shell : display.getShells()) {
                    if (shell != window && shell.isVisible() && !answered.contains(shell)
                            && !find(shell, Button.class).isEmpty()) {
                        dialog = shell;
                    }
                }
                // again before answering: an answer may open the next dialog and wait in it
                display.timerExec(50, this);
                if (dialog != null) {
                    // Marked before the answer runs, because the answer can block in a nested
                    // event loop while later ticks keep scanning the shells.
                    answered.add(dialog);
                    seen.add(dialog.getText() + ": " + texts(dialog));
                    // With no answer left the dialog is closed, so a surplus dialog does not block
                    // the modal loop the test is waiting in.
                    if (pending.isEmpty()) {
                        dialog.close();
                    } else {
                        pending.remove(0).accept(dialog);
                    }
                }
            }
        });
    }

    /**
     * Lists the label texts, then each text field's content in brackets, in find order; a dialog
     * with one label and a field holding "new" gives [label text, [new]], which the tests search
     * with contains.
     */
    private static List<String> texts(Shell dialog) {
        List<String> texts = new ArrayList<>();
        for (Label label : find(dialog, Label.class)) {
            texts.add(label.getText());
        }
        for (Text text : find(dialog, Text.class)) {
            texts.add("[" + text.getText() + "]");
        }
        return texts;
    }

    /** A dialog answer: presses the button of the label. */
    private static Consumer<Shell> press(String label) {
        // Buttons are compared exactly with "&" removed; only the first match is pressed, through
        // a Selection event as a click would send it.
        return dialog -> {
            for (Button button : find(dialog, Button.class)) {
                if (button.getText().replace("&", "").equals(label)) {
                    button.notifyListeners(SWT.Selection, new Event());
                    return;
                }
            }
            // With no such button the dialog is closed before failing, so the event loop is not
            // left waiting in it.
            String text = dialog.getText();
            dialog.close();
            throw new AssertionError(label + " not in " + text);
        };
    }

    /** A dialog answer: types the text into its first text field, then presses the button. */
    private static Consumer<Shell> type(String text, String button) {
        return dialog -> {
            // Only the first text field is filled; setText replaces its whole content, which is
            // why a typed relative name like "new" stands alone.
            find(dialog, Text.class).get(0).setText(text);
            press(button).accept(dialog);
        };
    }

    /**
     * Moves several entries into the other pane, then into a typed relative directory, then checks
     * the overwrite prompt's Cancel and Overwrite, and finally a typed name for a single
     * directory.
     */
    @Test
    void moveToTakesSeveralEntriesIntoTheOtherPaneAndIntoATypedNewDirectory() throws Exception {
        Path left = dir.resolve("left");
        Files.createDirectories(left.resolve("tree/sub"));
        Files.writeString(left.resolve("tree/sub/d.txt"), "D");
        Files.writeString(left.resolve("a.txt"), "A");
        Files.writeString(left.resolve("b.txt"), "B");
        Path right = Files.createDirectory(dir.resolve("right"));
        Files.writeString(right.resolve("x.txt"), "X");
        openFileManager(left, right);

        // The dialog's target is kept as offered and only Move is pressed, so the entries go to
        // the right pane's directory.
        select(leftTable, "a.txt", "tree");
        answer(press("Move"));
        run("File", "Move To");
        // Both conditions must hold, so the whole tree including sub/d.txt has to arrive, not just
        // the top directory.
        waitFor(() -> Files.exists(right.resolve("tree/sub/d.txt")) && Files.exists(right.resolve("a.txt")));
        assertFalse(Files.exists(left.resolve("a.txt")));
        assertFalse(Files.exists(left.resolve("tree")));

        // typed: a directory that does not exist yet, relative to the pane's directory
        waitFor(() -> names(rightTable).contains("a.txt"));
        select(rightTable, "a.txt", "tree");
        // A relative name is typed, so it resolves against the right pane's directory to
        // right/new, which is created.
        answer(type("new", "Move"));
        run("File", "Move To");
        // Waits for the copies first, then separately for the sources to disappear.
        waitFor(() -> Files.exists(right.resolve("new/tree/sub/d.txt")) && Files.exists(right.resolve("new/a.txt")));
        waitFor(() -> !Files.exists(right.resolve("tree")) && !Files.exists(right.resolve("a.txt")));

        // an existing target: the overwrite prompt; Cancel (Abort) stops before the directory is moved
        Files.writeString(right.resolve("new/b.txt"), "old");
        // tree2 exists on both sides, the right one holding old.txt, so moving it must merge the
        // two directories.
        Files.writeString(Files.createDirectories(left.resolve("tree2")).resolve("e.txt"), "E");
        Files.writeString(Files.createDirectories(right.resolve("new/tree2")).resolve("old.txt"), "O");
        select(leftTable, "b.txt");
        // Refresh with the left pane active so its listing shows tree2, which was created outside
        // the program.
        run("View", "Refresh");
        waitFor(() -> names(leftTable).contains("tree2"));
        select(leftTable, "b.txt", "tree2");
        // Two answers for one run: the Move dialog with an absolute target, then Cancel on the
        // overwrite prompt for b.txt.
        answer(type(right.resolve("new").toString(), "Move"), press("Cancel"));
        run("File", "Move To");
        // Two dialogs are already in seen from the earlier moves, so four means this move dialog
        // (2) and its overwrite prompt (3) have both appeared; settle then lets any remaining work
        // finish before checking.
        waitFor(() -> seen.size() == 4);
        settle();
        assertEquals("old", Files.readString(right.resolve("new/b.txt")));
        // Cancel stopped the whole operation: neither the file nor the later directory moved.
        assertTrue(Files.exists(left.resolve("b.txt")) && Files.exists(left.resolve("tree2/e.txt")));
        // The second attempt adds seen entries 4 and 5; seen.get(3) below is still the first
        // overwrite prompt.
        answer(type(right.resolve("new").toString(), "Move"), press("Overwrite"));
        run("File", "Move To");
        waitFor(() -> !Files.exists(left.resolve("b.txt")) && !Files.exists(left.resolve("tree2")));
        assertEquals("B", Files.readString(right.resolve("new/b.txt")));
        // b.txt was replaced, and the merged tree2 now holds e.txt next to the kept old.txt.
        assertEquals("E", Files.readString(right.resolve("new/tree2/e.txt")));
        assertTrue(seen.get(3).contains("Should the file 'b.txt' be overwritten?"), seen.get(3));

        // one directory typed to a directory that does not exist yet: it takes the content (the merged tree2 kept old.txt)
        select(rightTable, "new");
        // "renamed" does not exist in the right pane, so the single directory new becomes renamed
        // instead of being moved into it.
        answer(type("renamed", "Move"));
        run("File", "Move To");
        waitFor(() -> Files.exists(right.resolve("renamed/tree2/old.txt")) && !Files.exists(right.resolve("new")));
    }

    @Test
    void moveToTrashAndDeleteAskFirst() throws Exception {
        Path left = Files.createDirectories(dir.resolve("left"));
        Files.writeString(Files.createDirectories(left.resolve("tree/sub")).resolve("d.txt"), "D");
        Files.writeString(left.resolve("a.txt"), "A");
        Files.writeString(left.resolve("b.txt"), "B");
        Path right = Files.createDirectory(dir.resolve("right"));
        Files.writeString(right.resolve("x.txt"), "X");
        // user.home is pointed at the temporary directory so the trash lands under
        // dir/.local/share/Trash; the finally block restores it for other tests.
        String home = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
        try {
            openFileManager(left, right);

            // Move To Trash: "No" keeps the files; "Move To Trash" puts them into the desktop's home trash
            select(leftTable, "a.txt", "b.txt");
            // seen 0: Cancel on the first confirmation; settle gives any work a chance to run
            // before checking nothing moved.
            answer(press("Cancel"));
            run("File", "Move To Trash");
            settle();
            assertTrue(Files.exists(left.resolve("a.txt")));
            // seen 1: the confirmation counting the 2 selected entries, answered with Move To
            // Trash.
            answer(press("Move To Trash"));
            run("File", "Move To Trash");
            Path trash = dir.resolve(".local/share/Trash");
            waitFor(() -> Files.exists(trash.resolve("files/b.txt")) && !Files.exists(left.resolve("a.txt")));
            assertEquals("A", Files.readString(trash.resolve("files/a.txt")));
            // The trash keeps an info/<name>.trashinfo file whose Path= line records the original
            // location.
            assertTrue(Files.readString(trash.resolve("info/a.txt.trashinfo")).contains("Path=" + left.resolve("a.txt")));
            assertTrue(seen.get(1).contains("Do you want to move the 2 selected entries to the trash?"), seen.get(1));

            // Delete (Shift+F8): the tree is gone, after the warning
            waitFor(() -> names(leftTable).size() == 2);
            select(leftTable, "tree");
            // seen 2: the warning for the directory, answered with Delete.
            answer(press("Delete"));
            run("File", "Delete");
            waitFor(() -> !Files.exists(left.resolve("tree")));
            assertTrue(seen.get(2).contains("Do you want to delete the directory 'tree'?"), seen.get(2));
        } finally {
            // Restored even when an assertion above failed.
            System.setProperty("user.home", home);
        }
    }

    @Test
    void renameNewDirectoryAndCreateFile() throws Exception {
        Path left = Files.createDirectories(dir.resolve("left"));
        Files.writeString(left.resolve("notes.old.txt"), "N");
        Files.writeString(left.resolve("other.txt"), "O");
        Path right = Files.createDirectory(dir.resolve("right"));
        Files.writeString(right.resolve("x.txt"), "X");
        openFileManager(left, right);

        // Rename (F2): the name is selected apart from its extension; the same name can't be taken
        select(leftTable, "notes.old.txt");
        // Collected inside the answer, which runs in the timer callback, and asserted after the
        // dialog is gone.
        List<String> selection = new ArrayList<>();
        List<Boolean> enabled = new ArrayList<>();
        answer(dialog -> {
            Text field = find(dialog, Text.class).get(0);
            // Read before anything is typed, to see what part of the name is preselected.
            selection.add(field.getSelectionText());
            // Typing another existing name, then the unchanged one, leaves the field on the
            // original name while the Rename button's state is read.
            field.setText("other.txt");
            field.setText("notes.old.txt");
            // allMatch is also true when no Rename button is found, so the expected false also
            // proves the button exists and is disabled.
            enabled.add(find(dialog, Button.class).stream().filter(b -> b.getText().replace("&", "").equals("Rename"))
                    .allMatch(Button::getEnabled));
            type("renamed.md", "Rename").accept(dialog);
        });
        run("File", "Rename");
        waitFor(() -> Files.exists(left.resolve("renamed.md")));
        // For "notes.old.txt" only "notes.old" is selected: just the last extension is left out.
        assertEquals(List.of("notes.old"), selection);
        assertEquals(List.of(false), enabled, "the unchanged name can't be confirmed");
        assertFalse(Files.exists(left.resolve("notes.old.txt")));

        // New Directory (F7), then Create File (Shift+F4) with a path below the pane's directory
        answer(type("made/deeper", "Create"));
        run("Directory", "New");
        waitFor(() -> Files.isDirectory(left.resolve("made/deeper")) && names(leftTable).contains("made"));
        // The new file's path is relative to the pane's directory and its parent made already
        // exists.
        answer(type("made/new.txt", "Create"));
        run("File", "Create New");
        waitFor(() -> Files.isRegularFile(left.resolve("made/new.txt")));
    }

    @Test
    void createLinkMakesSymLinksAndHardLinksOnTheSameFileSystemOnly() throws Exception {
        Path left = Files.createDirectories(dir.resolve("left"));
        Files.writeString(left.resolve("a.txt"), "A");
        Files.writeString(left.resolve("b.txt"), "B");
        Path right = Files.createDirectory(dir.resolve("right"));
        Files.writeString(right.resolve("x.txt"), "X");
        openFileManager(left, right);

        // Sym-Link into the other pane, under the same name
        select(leftTable, "a.txt");
        // seen 0: with the dialog's defaults, the link goes into the right pane under the same
        // name.
        answer(press("Create Sym-Link"));
        run("File", "Create Link");
        waitFor(() -> Files.isSymbolicLink(right.resolve("a.txt")));
        // The link stores the source's absolute path.
        assertEquals(left.resolve("a.txt"), Files.readSymbolicLink(right.resolve("a.txt")));

        // Hard-Link under a typed name
        select(leftTable, "b.txt");
        // seen 1: an absolute path is typed and the hard-link button pressed.
        answer(type(right.resolve("hard.txt").toString(), "Create Hard-Link"));
        run("File", "Create Link");
        waitFor(() -> Files.exists(right.resolve("hard.txt")));
        assertFalse(Files.isSymbolicLink(right.resolve("hard.txt")));
        // The same unix inode number on both paths shows they are one file, not a copy.
        assertEquals(Files.getAttribute(left.resolve("b.txt"), "unix:ino"),
                Files.getAttribute(right.resolve("hard.txt"), "unix:ino"));

        // on another file system (/dev/shm, a tmpfs) a hard link is refused with a message; the dialog stays open
        Path other = Path.of("/dev/shm");
        // The rest is skipped where /dev/shm is missing or on the same file store as the temporary
        // directory.
        Assumptions.assumeTrue(Files.isDirectory(other) && !Files.getFileStore(other).equals(Files.getFileStore(dir)));
        // nanoTime keeps the name apart from other files in the shared /dev/shm.
        Path elsewhere = other.resolve("nortania-link-" + System.nanoTime());
        List<Boolean> stayedOpen = new ArrayList<>();
        // The first answer presses the hard-link button; the refusal message then opens inside
        // that press and the timer answers it with Close, after which the press returns and the
        // link dialog's state is recorded.
        answer(dialog -> {
            type(elsewhere.toString(), "Create Hard-Link").accept(dialog);
            // back from the message
            stayedOpen.add(!dialog.isDisposed() && dialog.isVisible());
            press("Cancel").accept(dialog);
        }, press("Close"));
        run("File", "Create Link");
        waitFor(() -> stayedOpen.size() == 1);
        // seen 2 is this link dialog and seen 3 the refusal message.
        assertTrue(seen.get(3).contains("Only can create hard link on same file system."), seen.get(3));
        assertEquals(List.of(true), stayedOpen);
        assertFalse(Files.exists(elsewhere));
    }

    @Test
    void clipboardCopyAndCutArePastedIntoTheOtherPane() throws Exception {
        Path left = Files.createDirectories(dir.resolve("left"));
        Files.writeString(Files.createDirectories(left.resolve("tree")).resolve("d.txt"), "D");
        Files.writeString(left.resolve("a.txt"), "A");
        Files.writeString(left.resolve("b.txt"), "B");
        Path right = Files.createDirectory(dir.resolve("right"));
        Files.writeString(right.resolve("x.txt"), "X");
        openFileManager(left, right);

        // Copy (Ctrl+C) and Paste: copied, the originals stay
        select(leftTable, "a.txt", "tree");
        // Copy with the left rows selected; selecting x.txt then only makes the right pane active,
        // so Paste goes into its directory.
        run("Edit", "Copy");
        select(rightTable, "x.txt");
        run("Edit", "Paste");
        waitFor(() -> Files.exists(right.resolve("a.txt")) && Files.exists(right.resolve("tree/d.txt")));
        assertTrue(Files.exists(left.resolve("a.txt")) && Files.exists(left.resolve("tree/d.txt")));

        // Cut (Ctrl+X) and Paste: moved
        select(leftTable, "b.txt");
        // Cut marks b.txt for moving, so the paste removes the source.
        run("Edit", "Cut");
        select(rightTable, "x.txt");
        run("Edit", "Paste");
        waitFor(() -> Files.exists(right.resolve("b.txt")) && !Files.exists(left.resolve("b.txt")));
        assertEquals("B", Files.readString(right.resolve("b.txt")));
    }

    /**
     * Column 0 text of each selected row, in the order getSelectionIndices returns.
     */
    private static List<String> selected(Table table) {
        List<String> names = new ArrayList<>();
        for (int index : table.getSelectionIndices()) {
            names.add(table.getItem(index).getText(0));
        }
        return names;
    }

    @Test
    void selectAndDeselectByPatternAndSelectUnequalFiles() throws Exception {
        Path left = Files.createDirectories(dir.resolve("left"));
        Files.writeString(left.resolve("a.txt"), "A");
        Files.writeString(left.resolve("b.txt"), "B");
        Files.writeString(left.resolve("c.log"), "C");
        Path right = Files.createDirectory(dir.resolve("right"));
        Files.writeString(right.resolve("a.txt"), "A");
        Files.writeString(right.resolve("b.txt"), "changed");
        openFileManager(left, right);

        // Left pane active with nothing selected before the pattern dialogs.
        select(leftTable);
        // Two patterns separated by ";" select a.txt, b.txt and c.log.
        answer(type("*.txt;*.log", "Select"));
        run("Edit", "Select");
        waitFor(() -> selected(leftTable).size() == 3);
        // Deselect removes the a* match, leaving b.txt and c.log.
        answer(type("a*", "Deselect"));
        run("Edit", "Deselect");
        waitFor(() -> selected(leftTable).equals(List.of("b.txt", "c.log")));

        select(leftTable);
        // a.txt is the same on both sides, b.txt differs in content and c.log has no counterpart,
        // so the left keeps b.txt and c.log and the right gets b.txt.
        run("Edit", "Select Unequal Files");
        waitFor(() -> selected(leftTable).equals(List.of("b.txt", "c.log")));
        waitFor(() -> selected(rightTable).equals(List.of("b.txt")));
    }

    @Test
    void setTimeOfSeveralFilesAndDirectorySize() throws Exception {
        Path left = Files.createDirectories(dir.resolve("left"));
        Files.writeString(left.resolve("a.txt"), "A");
        Files.writeString(left.resolve("b.txt"), "B");
        Path tree = Files.createDirectories(left.resolve("tree/sub"));
        Files.write(tree.resolve("d.bin"), new byte[1000]);
        Files.write(left.resolve("tree/e.bin"), new byte[234]);
        Path right = Files.createDirectory(dir.resolve("right"));
        Files.writeString(right.resolve("x.txt"), "X");
        openFileManager(left, right);

        // Determine Directory Size (F9): the sum of the files below (1234 bytes), shown in the Size column (compact)
        select(leftTable, "tree");
        run("Directory", "Determine Directory Size");
        // Right after the menu call the Size column (index 2) is still empty, so the sum is filled
        // in later.
        int row = leftTable.getSelectionIndex();
        assertEquals("", leftTable.getItem(row).getText(2));
        waitFor(() -> leftTable.getItem(row).getText(2).equals("1.2 KB"));

        // Set Time: the chosen date and time for both files
        select(leftTable, "a.txt", "b.txt");
        answer(dialog -> {
            List<DateTime> fields = find(dialog, DateTime.class);
            // SWT's DateTime months count from 0, so month 0 is January: 2 January 2020, 03:04:05.
            fields.get(0).setDate(2020, 0, 2);
            fields.get(1).setTime(3, 4, 5);
            press("OK").accept(dialog);
        });
        run("File", "Set Time");
        // The local zone, matching the local date and time set in the dialog.
        java.time.Instant chosen = java.time.LocalDateTime.of(2020, 1, 2, 3, 4, 5)
                .atZone(java.time.ZoneId.systemDefault()).toInstant();
        waitFor(() -> chosen.equals(lastModified(left.resolve("b.txt"))) && chosen.equals(lastModified(left.resolve("a.txt"))));
    }

    private static java.time.Instant lastModified(Path path) {
        try {
            // Truncated to seconds so a sub-second part of the file time does not break the
            // comparison.
            return Files.getLastModifiedTime(path).toInstant().truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** An event of SWT's drag and drop (its DNDEvent is not public), for the widget, as SWT hands it to listeners. */
    private static <T> T dndEvent(Class<T> type, Object widget, TableItem item, int detail, Object data) throws Exception {
        // SWT's DNDEvent has no public constructor, so it is created by reflection and filled the
        // way SWT fills it.
        java.lang.reflect.Constructor<?> constructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
        constructor.setAccessible(true);
        Event event = (Event) constructor.newInstance();
        event.widget = (Widget) widget;
        event.display = event.widget.getDisplay();
        event.item = item;
        event.detail = detail;
        event.doit = true;
        event.data = data;
        java.lang.reflect.Field operations = event.getClass().getDeclaredField("operations");
        operations.setAccessible(true);
        // The drag offers both copy and move, as set in the package-private operations field.
        operations.setInt(event, DND.DROP_COPY | DND.DROP_MOVE);
        // Coordinates point into the row's first cell, 2 pixels from its left and at half its
        // height; without a row they stay 0.
        if (item != null) {
            Rectangle bounds = item.getBounds(0);
            event.x = bounds.x + 2;
            event.y = bounds.y + bounds.height / 2;
        }
        // The public event class is built from the DNDEvent through its first public constructor.
        return type.cast(type.getConstructors()[0].newInstance(event));
    }

    private static TableItem row(Table table, String name) {
        // indexOf gives -1 for a missing name, which makes getItem fail.
        return table.getItem(names(table).indexOf(name));
    }

    /** Drags the selected row of the pane as SWT's drag source does: the paths other programs get. */
    private static List<String> dragStart(Table from, String name) throws Exception {
        // SWT stores a control's DragSource under this key when one is created for it.
        assertNotNull(from.getData(DND.DRAG_SOURCE_KEY), "the pane is a drag source");
        // One event serves dragStart and dragSetData, as in a real drag, so the data set in the
        // second is read back below.
        DragSourceEvent event = dndEvent(DragSourceEvent.class, from.getData(DND.DRAG_SOURCE_KEY), row(from, name),
                DND.DROP_NONE, null);
        DragSourceListener[] listeners = ((DragSource) from.getData(DND.DRAG_SOURCE_KEY)).getDragListeners();
        for (DragSourceListener listener : listeners) {
            listener.dragStart(event);
        }
        // A listener that refuses the drag sets doit to false.
        assertTrue(event.doit, "the drag of " + name + " starts");
        for (DragSourceListener listener : listeners) {
            listener.dragSetData(event);
        }
        // The data is the dragged rows' paths as a String array, the form other programs receive.
        return List.of((String[]) event.data);
    }

    private static void dragFinished(Table from) throws Exception {
        // dragFinished with a copy result, letting the source end its drag after the drop.
        DragSourceEvent event = dndEvent(DragSourceEvent.class, from.getData(DND.DRAG_SOURCE_KEY), null,
                DND.DROP_COPY, null);
        for (DragSourceListener listener : ((DragSource) from.getData(DND.DRAG_SOURCE_KEY)).getDragListeners()) {
            listener.dragFinished(event);
        }
    }

    /** Moves the drag over the row (null: the empty part) of the pane: the operation the pane takes. */
    private static int dragOver(Table to, String name) throws Exception {
        // The event starts as DROP_DEFAULT; the listeners replace detail with the operation they
        // accept.
        DropTargetEvent event = dndEvent(DropTargetEvent.class, to.getData(DND.DROP_TARGET_KEY),
                name != null ? row(to, name) : null, DND.DROP_DEFAULT, null);
        for (DropTargetListener listener : ((DropTarget) to.getData(DND.DROP_TARGET_KEY)).getDropListeners()) {
            listener.dragOver(event);
        }
        return event.detail;
    }

    private static void drop(Table to, String name, Object data) throws Exception {
        DropTargetEvent event = dndEvent(DropTargetEvent.class, to.getData(DND.DROP_TARGET_KEY),
                name != null ? row(to, name) : null, DND.DROP_COPY, data);
        for (DropTargetListener listener : ((DropTarget) to.getData(DND.DROP_TARGET_KEY)).getDropListeners()) {
            listener.drop(event);
        }
    }

    @Test
    void dragAndDropBetweenThePanesAndFromOtherPrograms() throws Exception {
        Path left = Files.createDirectories(dir.resolve("left"));
        Files.writeString(left.resolve("a.txt"), "A");
        Files.writeString(left.resolve("b.txt"), "B");
        Path right = dir.resolve("right");
        Files.createDirectories(right.resolve("sub"));
        Files.writeString(right.resolve("x.txt"), "X");
        Path outside = Files.writeString(Files.createDirectories(dir.resolve("desktop")).resolve("ext.txt"), "E");
        openFileManager(left, right);
        List<Menu> popups = new ArrayList<>();
        // Every Show event passes this filter, so the drop's popup menu is recorded when it opens;
        // the filter is removed in finally.
        Listener shown = event -> popups.add((Menu) event.widget);
        display.addFilter(SWT.Show, shown);
        try {
            // a file onto its own folder is refused; onto the other pane it is copied after the drop's popup
            select(leftTable, "a.txt");
            assertEquals(List.of(left.resolve("a.txt").toString()), dragStart(leftTable, "a.txt"));
            // Over its own folder the drag is refused (DROP_NONE); over the other pane it becomes
            // a copy.
            assertEquals(DND.DROP_NONE, dragOver(leftTable, null));
            assertEquals(DND.DROP_COPY, dragOver(rightTable, null));
            // The drop opens a popup; choose picks its Copy item, then the drag is finished.
            drop(rightTable, null, null);
            choose(popups, "Copy");
            dragFinished(leftTable);
            waitFor(() -> Files.exists(right.resolve("a.txt")));
            assertTrue(Files.exists(left.resolve("a.txt")));

            // onto a directory's row: moved into it
            select(leftTable, "b.txt");
            dragStart(leftTable, "b.txt");
            // Dropped on the row of sub, so Move places b.txt inside sub.
            drop(rightTable, "sub", null);
            choose(popups, "Move");
            dragFinished(leftTable);
            waitFor(() -> Files.exists(right.resolve("sub/b.txt")) && !Files.exists(left.resolve("b.txt")));

            // from another program (no drag of the program's own): copied into the pane's folder
            drop(leftTable, null, new String[]{outside.toString()});
            waitFor(() -> Files.exists(left.resolve("ext.txt")) && "E".equals(content(left.resolve("ext.txt"))));
            assertTrue(Files.exists(outside));
        } finally {
            display.removeFilter(SWT.Show, shown);
        }
    }

    /** Picks the item of the drop's popup menu. */
    private void choose(List<Menu> popups, String label) {
        // Waits for the latest popup to have items, since it can be filled after it is shown.
        waitFor(() -> !popups.isEmpty() && popups.get(popups.size() - 1).getItemCount() > 0);
        // Removed so a later choose waits for a new popup.
        Menu menu = popups.remove(popups.size() - 1);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().replace("&", "").equals(label)) {
                // Hidden first so the popup does not stay open after its item runs.
                menu.setVisible(false);
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError(label + " not in the drop's popup");
    }

    @Test
    void permissionsChangeTheRwxAndSpecialBitsOfALocalFile() throws Exception {
        Path left = Files.createDirectories(dir.resolve("left"));
        Path file = Files.writeString(left.resolve("a.txt"), "A");
        // rw-r--r-- is mode 0644, which the dialog's boxes should show.
        Files.setPosixFilePermissions(file, java.nio.file.attribute.PosixFilePermissions.fromString("rw-r--r--"));
        Path right = Files.createDirectory(dir.resolve("right"));
        openFileManager(left, right);

        // the boxes: set-uid, set-gid, sticky, then r w x of owner, group and other
        select(leftTable, "a.txt");
        List<Boolean> shown = new ArrayList<>();
        answer(dialog -> {
            List<Button> boxes = new ArrayList<>();
            for (Button button : find(dialog, Button.class)) {
                // Only check boxes count; their find order is taken as set-uid, set-gid, sticky,
                // then r w x for owner, group and other.
                if ((button.getStyle() & SWT.CHECK) != 0) {
                    boxes.add(button);
                    shown.add(button.getSelection());
                }
            }
            for (int index : new int[]{1, 5, 7, 9}) {
                boxes.get(index).setSelection(!boxes.get(index).getSelection());
                // setSelection sends no event, so Selection is sent for the dialog to read the new
                // state.
                boxes.get(index).notifyListeners(SWT.Selection, new Event());
            }
            press("OK").accept(dialog);
        });
        run("File", "Permissions");
        // Toggling set-gid (1), owner x (5), group w (7) and other r (9) turns 0644 into set-gid
        // 2000, owner rwx 7, group rw- 6 and other --- 0, that is 02760.
        waitFor(() -> mode(file) == 02760);
        // The twelve boxes as first shown: only owner r and w, group r and other r, matching 0644.
        assertEquals(List.of(false, false, false, true, true, false, true, false, false, true, false, false), shown);
    }

    private static String content(Path path) {
        try {
            return Files.readString(path);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The whole mode: set-uid, set-gid, sticky and rwx. */
    private static int mode(Path path) {
        try {
            // unix:mode also holds the file type bits; masking with 07777 keeps the special bits
            // and rwx.
            return (Integer) Files.getAttribute(path, "unix:mode") & 07777;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    void wipeFreeSpaceFillsTheDiskWithTempFilesAndDeletesThem() throws Exception {
        // only on a small file system of its own (a 4 MiB tmpfs, where mounting is allowed): it fills the disk
        Path left = Files.createDirectories(dir.resolve("small"));
        // A 4 MiB tmpfs mounted on the directory, so filling the disk touches only this small file
        // system.
        Process mount = new ProcessBuilder("mount", "-t", "tmpfs", "-o", "size=4m", "tmpfs", left.toString())
                .redirectErrorStream(true).start();
        // Without permission to mount the test is skipped, and the finally block below does not
        // run.
        Assumptions.assumeTrue(mount.waitFor() == 0, "a tmpfs can be mounted");
        try {
            Path keep = Files.writeString(left.resolve("keep.txt"), "K");
            Path right = Files.createDirectory(dir.resolve("right"));
            openFileManager(left, right);
            // A watch on the pane's directory records each temporary file as it is created and
            // deleted.
            java.nio.file.WatchService watch = left.getFileSystem().newWatchService();
            left.register(watch, java.nio.file.StandardWatchEventKinds.ENTRY_CREATE,
                    java.nio.file.StandardWatchEventKinds.ENTRY_DELETE);
            List<String> created = new ArrayList<>();
            List<String> deleted = new ArrayList<>();

            select(leftTable, "keep.txt");
            answer(press("Wipe"));
            run("Directory", "Wipe Free Space");
            // Each poll drains the events seen so far; the wait ends once at least one file was
            // created and every created name was deleted again.
            waitFor(() -> {
                java.nio.file.WatchKey key = watch.poll();
                if (key != null) {
                    for (java.nio.file.WatchEvent<?> event : key.pollEvents()) {
                        (event.kind() == java.nio.file.StandardWatchEventKinds.ENTRY_CREATE ? created : deleted)
                                .add(event.context().toString());
                    }
                    // reset lets the key report further events.
                    key.reset();
                }
                return !created.isEmpty() && deleted.containsAll(created);
            });
            watch.close();
            assertTrue(seen.get(0).contains("Do you want to wipe free space?"), seen.get(0));
            // Every temporary name has the form wipe, digits, a dot, any text, then .$$$.
            assertTrue(created.stream().allMatch(name -> name.matches("wipe\\d+\\..*\\.\\$\\$\\$")), created.toString());
            try (java.util.stream.Stream<Path> files = Files.list(left)) {
                // Afterwards only keep.txt is left in the directory.
                assertEquals(List.of(keep), files.toList());
            }
            assertEquals("K", Files.readString(keep));
        } finally {
            // Lets pending events finish before the lazy unmount, which detaches the tmpfs even if
            // it is still in use.
            settle();
            new ProcessBuilder("umount", "-l", left.toString()).start().waitFor();
        }
    }
}
