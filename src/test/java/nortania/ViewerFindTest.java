package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The viewer's encoding and search (as ViewerWindow and its search action join them) and Find's rules. */
class ViewerFindTest {

    @TempDir
    Path dir;

    private Shell shell;

    @BeforeEach
    void openShell() {
        shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        shell.setSize(600, 400);
    }

    @AfterEach
    void closeShell() {
        shell.dispose();
    }

    private static SelectionController controller(Path file) {
        return SelectionController.create(new FileByteSource(new LocalFile(file)), Runnable::run);
    }

    @Test
    void detectsTheEncodingShown() throws Exception {
        assertEquals("UTF-8", controller(Files.writeString(dir.resolve("u8"), "gr\u00fc\u00dfe\n")).getName());
        byte[] utf16 = "\uFEFFhello\n".getBytes(StandardCharsets.UTF_16LE);
        assertEquals("UTF-16 LE with BOM", controller(Files.write(dir.resolve("u16"), utf16)).getName());
        assertNull(controller(Files.write(dir.resolve("bin"), new byte[] {0, 1, 2, 0, (byte) 0xff, 0, 3})));
    }

    private static void waitFor(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) display.timerExec(10, () -> { });
            if (!condition.getAsBoolean()) display.sleep();
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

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
        FileSource3 search = new FileSource3(new SearchOptions2("needle", false, true), viewer, model,
                new PanelContext(shell));

        assertNull(searchNext(search, controller));
        long line10 = text.indexOf("a Needle");
        assertEquals(line10, controller.selStart.timestamp);
        assertEquals(2, controller.selStart.offset);
        assertNull(searchNext(search, controller));
        assertEquals(text.indexOf("x needle"), controller.selStart.timestamp);
        assertEquals("Started from the begin.", searchNext(search, controller));
        assertEquals(line10, controller.selStart.timestamp);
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
        assertEquals("No text found.", searchNext(search, controller));
    }

    @Test
    void findsFilesByTheHintsPatternRules() {
        SearchPanel panel = new SearchPanel(null, null, null, null, null, null, null);
        Predicate<String> words = panel.parsePattern("rep 2024");
        assertTrue(words.test("Report-2024.PDF"));
        assertFalse(words.test("2024 rep"));
        Predicate<String> upper = panel.parsePattern("Rep");
        assertTrue(upper.test("Report"));
        assertFalse(upper.test("report"));
        Predicate<String> several = panel.parsePattern("*.txt, *.md");
        assertTrue(several.test("read.md"));
        assertFalse(several.test("read.mdx"));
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
        assertTrue(SearchPanel.searchTree(dir, text -> { }, Cancellation.NONE, (path, attrs) -> found.add((Path) path)));
        assertEquals(2, found.size());

        SearchMatcher word = new SearchMatcher("WORD", true, true);
        assertTrue(SearchPanel.searchFile(dir.resolve("d/sub/one.txt"), word));
        assertFalse(SearchPanel.searchFile(dir.resolve("d/two.txt"), word));

        assertFalse(SearchPanel.searchTree(dir, text -> { }, () -> true, (path, attrs) -> found.add((Path) path)));
        assertEquals(2, found.size());

        List<Object> dirs = new ArrayList<>();
        assertTrue(FindPanel.walkTree(dir, name -> name.equals("sub"), text -> { }, Cancellation.NONE, dirs::add));
        assertEquals(1, dirs.size());
        assertFalse(FindPanel.walkTree(dir, name -> true, text -> { }, () -> true, dirs::add));
    }
}
