/*
 * Tests the text viewer's encoding detection, paging and search, and the File Manager's Find. Some
 * tests build the objects directly; others go through a StartedProgram window. The direct tests
 * wire a TextViewer, SelectionModel and SelectionController over a FileByteSource and drive
 * FileSource3 the way F3 does. The program tests send SWT events to menus, tables and keys, then
 * wait for page loads and searches through waitFor. waitFor spins the event loop with a ten-second
 * limit, so pending display events run while it waits. Modal dialogs are handled by timers armed
 * before the call that opens them.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.miratra.nortania.StartedProgram.find;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.nortania.StartedProgram;

/** The viewer's encoding and search (as ViewerWindow and its search action join them) and Find's rules. */
class ViewerFindTest {

    @TempDir
    Path dir;

    /**
     * A plain shell for the directly built viewers, disposed after each test.
     */
    private Shell shell;
    /** The File Manager, where a test opens it. */
    private Shell window;

    @BeforeEach
    void openShell() {
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        shell.setSize(600, 400);
    }

    @AfterEach
    void closeShell() {
        shell.dispose();
        // window stays null in tests that never open the File Manager.
        if (window != null && !window.isDisposed()) {
            window.dispose();
        }
    }

    private static SelectionController controller(Path file) {
        // Runnable::run, passed as the executor, runs each task at once on the calling thread.
        return SelectionController.create(new FileByteSource(new LocalFile(file)), Runnable::run);
    }

    @Test
    void detectsTheEncodingShown() throws Exception {
        // getName reports the detected encoding: plain UTF-8 bytes here, and a UTF-16LE byte order
        // mark below.
        assertEquals("UTF-8", controller(Files.writeString(dir.resolve("u8"), "gr\u00fc\u00dfe\n")).getName());
        byte[] utf16 = "\uFEFFhello\n".getBytes(StandardCharsets.UTF_16LE);
        assertEquals("UTF-16 LE with BOM", controller(Files.write(dir.resolve("u16"), utf16)).getName());
        // For bytes in which no text encoding is detected, create is expected to return null.
        assertNull(controller(Files.write(dir.resolve("bin"), new byte[] {0, 1, 2, 0, (byte) 0xff, 0, 3})));
    }

    private static void waitFor(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10_000;
        // readAndDispatch runs one pending event; when none was pending, a 10 ms no-op timer is
        // set so that sleep wakes again and the condition is re-checked, until it holds or 10 s
        // pass.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) display.timerExec(10, () -> { });
            if (!condition.getAsBoolean()) display.sleep();
        }
        // Fails the test when the time ran out.
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    /**
     * A message popup is taken to be a child shell of shell holding exactly one Label; the first
     * such text is returned, or null when none is showing.
     */
    private String message() {
        for (Shell shown : shell.getShells()) {
            if (!shown.isDisposed() && shown.getChildren().length == 1 && shown.getChildren()[0] instanceof Label) {
                return ((Label) shown.getChildren()[0]).getText();
            }
        }
        return null;
    }

    /** Searches again (F3) and waits for the selection to move or a message to show. */
    private String searchNext(FileSource3 search, SelectionController controller) {
        search.listeners.close();
        // The marker is compared by reference, so the wait ends as soon as the selection gets a
        // new FileMarker or a popup appears.
        FileMarker before = controller.selStart;
        search.reload();
        waitFor(() -> message() != null || controller.selStart != before);
        return message();
    }

    @Test
    void searchesForwardSkipsPartWordsAndWrapsToTheBegin() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            text.append(i == 3 ? "needles here\n" : i == 10 ? "a Needle\n" : i == 350 ? "x needle y\n" : "line " + i + "\n");
        }
        Path file = Files.writeString(dir.resolve("a.txt"), text);
        TextViewer viewer = new TextViewer(shell);
        viewer.setFont(shell.getDisplay().getSystemFont());
        shell.open();
        SelectionModel model = new SelectionModel(viewer);
        FileByteSource bytes = new FileByteSource(new LocalFile(file));
        SelectionController controller = SelectionController.create(bytes, Runnable::run);
        model.setSelection(new ViewerInput(bytes, Runnable::run), controller);
        // The expectations below show this search ignoring case and requiring whole words.
        FileSource3 search = new FileSource3(new SearchOptions2("needle", false, true), viewer, model,
                new PanelContext(shell));

        assertNull(searchNext(search, controller));
        long line10 = text.indexOf("a Needle");
        assertEquals(line10, controller.selStart.linePosition);
        assertEquals(2, controller.selStart.offset);
        assertNull(searchNext(search, controller));
        assertEquals(text.indexOf("x needle"), controller.selStart.linePosition);
        assertEquals("Started from the begin.", searchNext(search, controller));
        assertEquals(line10, controller.selStart.linePosition);
    }

    @Test
    void reportsNoTextFound() throws Exception {
        Path file = Files.writeString(dir.resolve("a.txt"), "one\ntwo\n");
        TextViewer viewer = new TextViewer(shell);
        viewer.setFont(shell.getDisplay().getSystemFont());
        shell.open();
        SelectionModel model = new SelectionModel(viewer);
        FileByteSource bytes = new FileByteSource(new LocalFile(file));
        SelectionController controller = SelectionController.create(bytes, Runnable::run);
        model.setSelection(new ViewerInput(bytes, Runnable::run), controller);
        FileSource3 search = new FileSource3(new SearchOptions2("three", false, false), viewer, model,
                new PanelContext(shell));
        // "three" is in no line, so the search ends with the message.
        assertEquals("No text found.", searchNext(search, controller));
    }

    @Test
    void findsFilesByTheHintsPatternRules() {
        // Only parsePattern is used here, so the panel is built with all seven arguments null.
        SearchPanel panel = new SearchPanel(null, null, null, null, null, null, null);
        // Space-separated words must appear in order, ignoring case for an all-lower-case pattern:
        // "rep" then the digits match in "Report-...PDF", but not with the order swapped.
        Predicate<String> words = panel.parsePattern("rep 2024");
        assertTrue(words.test("Report-2024.PDF"));
        assertFalse(words.test("2024 rep"));
        // An upper-case letter in the pattern makes the match case-sensitive.
        Predicate<String> upper = panel.parsePattern("Rep");
        assertTrue(upper.test("Report"));
        assertFalse(upper.test("report"));
        // Comma-separated globs are alternatives, each matched against the whole name: "*.md"
        // matches "read.md" but not "read.mdx".
        Predicate<String> several = panel.parsePattern("*.txt, *.md");
        assertTrue(several.test("read.md"));
        assertFalse(several.test("read.mdx"));
        // Quotes make the pattern literal and whole: "." is a plain dot and no prefix is allowed.
        Predicate<String> literal = panel.parsePattern("\"a.txt\"");
        assertTrue(literal.test("a.txt"));
        assertFalse(literal.test("xa.txt"));
        assertFalse(literal.test("a-txt"));
    }

    @Test
    void findsFilesAndContentAndStopsWhenCancelled() throws Exception {
        Files.createDirectories(dir.resolve("d/sub"));
        Files.writeString(dir.resolve("d/sub/one.txt"), "alpha\nthe word here\n");
        Files.writeString(dir.resolve("d/two.txt"), "swordfish\n");
        List<Path> found = new ArrayList<>();
        // searchTree returns true when it ran to the end, and hands each found path to the
        // callback; here it reports 2 paths.
        assertTrue(SearchPanel.searchTree(dir, text -> { }, Cancellation.NONE, (path, attrs) -> found.add((Path) path)));
        assertEquals(2, found.size());

        // The expectations show "WORD" found as a whole word in any case: in "the word here", but
        // not inside "swordfish".
        SearchMatcher word = new SearchMatcher("WORD", true, true);
        assertTrue(SearchPanel.searchFile(dir.resolve("d/sub/one.txt"), word));
        assertFalse(SearchPanel.searchFile(dir.resolve("d/two.txt"), word));

        // A cancellation that always answers true makes searchTree return false, and found stays
        // at 2, so nothing was added.
        assertFalse(SearchPanel.searchTree(dir, text -> { }, () -> true, (path, attrs) -> found.add((Path) path)));
        assertEquals(2, found.size());

        List<Object> dirs = new ArrayList<>();
        // With a name filter, walkTree reports only the "sub" directory; when cancelled, it
        // returns false.
        assertTrue(FindPanel.walkTree(dir, name -> name.equals("sub"), text -> { }, Cancellation.NONE, dirs::add));
        assertEquals(1, dirs.size());
        assertFalse(FindPanel.walkTree(dir, name -> true, text -> { }, () -> true, dirs::add));
    }

    // ---- the jobs as the started program runs them: the File Manager's View (F3) and Find

    /** Builds the program's objects as NortaNiaApp.startApplication does (see FileManagerWindowTest), left pane on dir. */
    private Shell openFileManager(Path left) throws Exception {
        // Both panes start on the given path; the table fills later, so the wait requires more
        // than one row.
        window = new StartedProgram(dir, left, left, model -> { }).openFileManager();
        Table table = find(window, Table.class).get(0);
        waitFor(() -> table.getItemCount() > 1);
        return window;
    }

    private static MenuItem menuItem(Shell shell, String menu, String label) {
        for (MenuItem bar : shell.getMenuBar().getItems()) {
            if (!bar.getText().replace("&", "").equals(menu)) continue;
            Menu items = bar.getMenu();
            // SWT.Show is sent first so that a menu which builds or updates its items on showing
            // has them before the search.
            items.notifyListeners(SWT.Show, new Event());
            for (MenuItem item : items.getItems()) {
                // A prefix match after stripping "&", so "View" finds an item whose text goes on
                // with an accelerator.
                if (item.getText().replace("&", "").startsWith(label)) return item;
            }
        }
        throw new AssertionError(menu + " > " + label + " not found");
    }

    private static void select(Table table, String name) {
        for (int i = 0; i < table.getItemCount(); i++) {
            if (table.getItem(i).getText(0).startsWith(name)) {
                table.setFocus();
                table.notifyListeners(SWT.FocusIn, new Event());
                table.setSelection(i);
                // setSelection does not notify Selection listeners in SWT, so the event is sent
                // explicitly.
                table.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError(name + " not in the table");
    }

    private static void key(Control control, int stateMask, int keyCode) {
        Event event = new Event();
        event.stateMask = stateMask;
        event.keyCode = keyCode;
        event.doit = true;
        control.notifyListeners(SWT.KeyDown, event);
    }

    /** Presses the key once no page is loading (the pager drops the keys pressed meanwhile). */
    private static void keyWhenLoaded(SelectionController pager, TextViewer view, int stateMask, int keyCode) {
        waitFor(() -> pager.pending == null);
        key(view, stateMask, keyCode);
    }

    private static Shell viewerWindow() {
        for (Shell shown : Display.getDefault().getShells()) {
            // Viewer windows are recognized by their data value "viewer".
            if ("viewer".equals(shown.getData()) && shown.isVisible()) return shown;
        }
        return null;
    }

    @Test
    void viewPagesAFileOfMegabytesByKeysTogglesHexAndCopiesTheSelection() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60_000; i++) {
            // 60,000 lines of 40 bytes make 2,400,000 bytes, many pages long.
            text.append(String.format("line %06d of a file of some megabytes\n", i)); // 40 bytes a line
        }
        Path file = Files.writeString(dir.resolve("big.txt"), text);
        openFileManager(dir);
        select(find(window, Table.class).get(0), "big.txt");
        menuItem(window, "File", "View").notifyListeners(SWT.Selection, new Event());
        Shell viewer = viewerWindow();
        TextViewer view = find(viewer, TextViewer.class).get(0);
        // The renderer turns into a SelectionController only once the viewer has the file loaded
        // as text.
        waitFor(() -> view.getRenderer() instanceof SelectionController);
        SelectionController pager = (SelectionController) view.getRenderer();
        assertTrue(find(viewer, Label.class).stream().anyMatch(label -> label.getText().equals("UTF-8")));
        // a key pressed while a page loads is dropped: wait for the first page
        waitFor(() -> view.getClientArea().height > 0 && pager.pending == null && pager.entries.last() != null);

        // One line down moves the position from 0 to 40, the bytes of one line.
        keyWhenLoaded(pager, view, 0, SWT.ARROW_DOWN);
        waitFor(() -> pager.getPosition() == 40);
        keyWhenLoaded(pager, view, 0, SWT.PAGE_DOWN);
        waitFor(() -> pager.getPosition() > 80);
        long page = pager.getPosition() - 40;
        assertEquals(0, page % 40, "a page is whole lines");
        keyWhenLoaded(pager, view, 0, SWT.PAGE_UP);
        waitFor(() -> pager.getPosition() == 40);
        long size = Files.size(file);
        keyWhenLoaded(pager, view, SWT.MOD1, SWT.END);
        // Ctrl+End shows the last page, which starts one page before the end: the size of
        // 2,400,000 minus the page.
        waitFor(() -> pager.getPosition() == size - page);
        keyWhenLoaded(pager, view, 0, SWT.ARROW_DOWN);
        assertEquals(size - page, pager.getPosition(), "the last page stays");
        keyWhenLoaded(pager, view, 0, SWT.PAGE_UP);
        // PAGE_UP from the last page goes back exactly one page.
        waitFor(() -> pager.getPosition() == size - 2 * page);
        keyWhenLoaded(pager, view, SWT.MOD1, SWT.HOME);
        waitFor(() -> pager.getPosition() == 0);

        // nothing selected: Ctrl+C copies nothing (and does not fail); a selection: Edit > Copy copies it
        key(view, SWT.MOD1, 'c');
        pager.setSelection(40, 5, 80, 11);
        view.setFocus();
        menuItem(viewer, "Edit", "Copy").notifyListeners(SWT.Selection, new Event());
        Clipboard clipboard = new Clipboard(Display.getDefault());
        try {
            assertEquals("000001 of a file of some megabytes\nline 000002",
                    clipboard.getContents(TextTransfer.getInstance()));
        } finally {
            clipboard.dispose();
        }

        // View > Hex (Ctrl+H) shows the bytes, and again the text
        MenuItem hex = menuItem(viewer, "View", "Hex");
        // MOD1 is SWT's platform modifier (Ctrl, or Command on macOS), here combined with "H" as
        // the accelerator.
        assertEquals(SWT.MOD1 | 'H', hex.getAccelerator());
        // A check item's state is set before the event is sent, because the handler goes by it:
        // selected shows hex through ViewerInput, cleared returns to the text pager.
        hex.setSelection(true);
        hex.notifyListeners(SWT.Selection, new Event());
        assertTrue(view.getRenderer() instanceof ViewerInput);
        hex.setSelection(false);
        hex.notifyListeners(SWT.Selection, new Event());
        assertTrue(view.getRenderer() instanceof SelectionController);
        viewer.close();
    }

    /**
     * Polls every 20 ms for a visible child shell of window titled "Find" and runs step on it
     * once; it must be armed before the menu call that opens the modal dialog.
     */
    private void whenDialogOpens(java.util.function.Consumer<Shell> step) {
        // A one-element array lets the lambda re-arm itself with a reference to its own Runnable.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            for (Shell shown : window.getShells()) {
                if ("Find".equals(shown.getText()) && shown.isVisible()) {
                    step.accept(shown);
                    return;
                }
            }
            Display.getDefault().timerExec(20, poll[0]);
        };
        Display.getDefault().timerExec(20, poll[0]);
    }

    private static Button button(Shell dialog, String label) {
        return find(dialog, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label))
                .findFirst().orElseThrow(() -> new AssertionError(label));
    }

    @Test
    void findsByContentViewsAResultWithF3SearchesNextThereAndRevealsIt() throws Exception {
        Files.createDirectories(dir.resolve("d/sub"));
        String text = "one needle\ntwo\nneedles\nthree needle\n";
        Path hit = Files.writeString(dir.resolve("d/sub/hit.txt"), text);
        Files.writeString(dir.resolve("d/miss.txt"), "no match here\n");
        openFileManager(dir.resolve("d"));
        List<String> messages = new ArrayList<>();
        // The whole dialog interaction, including the viewer opened from it, runs in this
        // callback, because the Find menu call below blocks while the modal dialog is open.
        whenDialogOpens(dialog -> {
            List<Combo> combos = find(dialog, Combo.class);
            // The name pattern "*.txt" plus content "needle" as a whole word: hit.txt matches, and
            // miss.txt has no "needle".
            combos.get(0).setText("*.txt");
            combos.get(1).setText("needle");
            find(dialog, Button.class).stream().filter(b -> b.getText().replace("&", "").equals("Match whole-words only"))
                    .forEach(b -> { b.setSelection(true); b.notifyListeners(SWT.Selection, new Event()); });
            button(dialog, "Search").notifyListeners(SWT.Selection, new Event());
            Table results = find(dialog, Table.class).get(0);
            // The status TextLabel shows the count once the search has ended.
            waitFor(() -> find(dialog, TextLabel.class).stream().anyMatch(l -> "1 files found".equals(l.getText())));
            assertEquals("hit.txt", results.getItem(0).getText(0));
            select(results, "hit.txt");
            // F3 on the selected result opens the viewer on that file with the searched content.
            key(results, 0, SWT.F3);

            // the viewer opens on the result with the content searched; F3 there searches next, then wraps
            Shell viewer = viewerWindow();
            TextViewer view = find(viewer, TextViewer.class).get(0);
            waitFor(() -> view.getRenderer() instanceof SelectionController
                    && ((SelectionController) view.getRenderer()).selEnd.offset > 0);
            SelectionController pager = (SelectionController) view.getRenderer();
            assertEquals(0, pager.selStart.linePosition);
            key(view, 0, SWT.F3);
            waitFor(() -> pager.selStart.linePosition > 0);
            // The text is ASCII, so indexOf("three") is the byte start of the line holding the
            // next whole-word hit.
            assertEquals(text.indexOf("three"), pager.selStart.linePosition, "\"needles\" is no whole word");
            key(view, 0, SWT.F3);
            waitFor(() -> pager.selStart.linePosition == 0);
            for (Shell popup : viewer.getShells()) {
                find(popup, Label.class).forEach(label -> messages.add(label.getText()));
            }
            viewer.close();
            button(dialog, "Reveal").notifyListeners(SWT.Selection, new Event());
        });
        menuItem(window, "Edit", "Find...").notifyListeners(SWT.Selection, new Event());

        assertEquals(List.of("Started from the begin."), messages);
        Table left = find(window, Table.class).get(0);
        // Reveal selects the hit's row in the File Manager's left table; the file itself stays
        // where it was.
        waitFor(() -> left.getSelectionCount() == 1 && left.getSelection()[0].getText(0).startsWith("hit.txt"));
        assertTrue(Files.exists(hit));
    }
}
