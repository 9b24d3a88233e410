/*
 * Drives a real FileCompareWindow on the default SWT display over two files written to a temporary
 * directory, and reads its results through the private model and panel fields by reflection. The
 * open helper builds the window and disposes any earlier one; it must run before every other
 * helper, since each of them reads the window or the model it set. The changes helper lists the
 * ranges that are not unchanged as "kind leftFrom-leftTo/rightFrom-rightTo". Takes are chosen from
 * the first menu and options from the second, and a MOD1+S key event saves, after which the files
 * on disk are checked.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The file compare window as SyncRunner opens it: the diff through its FileCompareModel, takes and saving. */
class FileCompareWindowTest {
    /**
     * The right file in the encoding test is written and read back in this charset, so a character
     * such as ä must be saved there as a single byte.
     */
    private static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
    @TempDir
    Path dir;
    private FileCompareWindow window;
    private FileCompareModel model;

    @AfterEach
    void close() {
        // The size limit that one test sets is a system property, so it is cleared here to keep it
        // from reaching later tests.
        System.clearProperty("compareWindow.maximumFileSize");
        // The shell is disposed only if a test opened one and it still lives.
        if (window != null && !window.getShell().isDisposed()) {
            window.getShell().dispose();
        }
    }

    private Path file(String name, byte[] bytes) throws Exception {
        return Files.write(dir.resolve(name), bytes);
    }

    /**
     * Only the right file takes PathOptions from the caller, so a test can give it its own
     * charset; the left always uses the defaults.
     */
    private void open(byte[] left, byte[] right, CompareOptions options, PathOptions rightOptions) throws Exception {
        final Display display = Display.getDefault();
        if (window != null) {
            window.getShell().dispose();
        }
        // The registry factory is given a callback that does nothing with its two arguments.
        window = new FileCompareWindow(display, null, new DiffPalette(display, null), options,
                                       SyncRegistryFactory.create((l, r) -> { }), file("a.txt", left),
                                       PathOptions.defaults(), file("b.txt", right), rightOptions);
        window.open();
        // The model field is private, so reflection reads it after open; callers can inspect the
        // diff straight away, and renaming that field breaks every test here.
        final Field field = FileCompareWindow.class.getDeclaredField("model");
        field.setAccessible(true);
        model = (FileCompareModel) field.get(window);
    }

    private String changes(String left, String right, CompareOptions options) throws Exception {
        // Both texts are written as UTF-8.
        open(left.getBytes(StandardCharsets.UTF_8), right.getBytes(StandardCharsets.UTF_8), options, PathOptions.defaults());
        return changes();
    }

    private String changes() {
        final List<String> found = new ArrayList<>();
        // getItems(false) yields Range objects; unchanged ones are skipped, so two identical files
        // give an empty string.
        for (Object item : model.getContents().getItems(false)) {
            final Range range = (Range) item;
            if (range.getKind() != ChangeKind.unchanged) {
                found.add(range.getKind() + " " + range.getLeft() + "-" + range.getLeftTo() + "/" + range.getRight() + "-" + range.getRightTo());
            }
        }
        return String.join(", ", found);
    }

    /** Columns of the inner-line changes of the left side's first changed line. */
    private String inner(String left, String right, IdentifierStyle style) throws Exception {
        final CompareOptions options = new CompareOptions();
        options.setInnerLineComparisonType(style);
        // With trimming off, the columns reported are the raw segment bounds of the chosen
        // comparison style.
        options.setTrimInnerLineChanges(false);
        changes(left, right, options);
        // getSide(true) is the left side. Each line's item list holds its InlineSegment objects,
        // or null when the line has none, and the columns of all lines are joined with spaces.
        final DiffSide side = model.getContents().getSide(true);
        final List<String> found = new ArrayList<>();
        for (int i = 0; i < side.getCount(); i++) {
            final List<?> segments = side.getItemList(i);
            if (segments != null) {
                for (Object segment : segments) {
                    found.add(((InlineSegment) segment).getStartColumn() + "-" + ((InlineSegment) segment).getEndColumn());
                }
            }
        }
        return String.join(" ", found);
    }

    private void key(int stateMask, int keyCode) {
        // A bare key event is handed straight to the window's key handler, without going through
        // widget dispatch.
        final Event event = new Event();
        event.stateMask = stateMask;
        event.keyCode = keyCode;
        window.handleKey(event);
    }

    /** Puts the caret of the pane on the line, as a click there does. */
    private DiffStyledText caret(boolean left, int line) throws Exception {
        final Field field = FileCompareWindow.class.getDeclaredField("panel");
        field.setAccessible(true);
        final DiffStyledText text = ((FileComparePanel) field.get(window)).getPane(left).textView;
        // Focus is set and the pending events are drained before the caret moves, so the events
        // from the focus change are handled first.
        text.setFocus();
        while (text.getDisplay().readAndDispatch()) {
        }
        text.setCaretOffset(text.getOffsetAtLine(line));
        return text;
    }

    private void caretOnLeft(int line) throws Exception {
        caret(true, line);
    }

    /** Chooses the take action of the Changes menu. */
    private void take(String label) {
        // Item 0 of the menu bar is the Changes menu; each item whose text matches exactly is
        // fired, whether or not it is enabled.
        for (MenuItem item : window.getShell().getMenuBar().getItem(0).getMenu().getItems()) {
            if (item.getText().equals(label)) {
                item.notifyListeners(SWT.Selection, new Event());
            }
        }
    }

    @Test
    void marksAddedRemovedAndChangedLines() throws Exception {
        assertEquals("removed 1-2/1-1, modified 3-4/2-3, added 5-5/4-5",
                     changes("a\nx\nb\nc\nd\n", "a\nb\nC\nd\ne\n", new CompareOptions()));
        // Identical files produce no change ranges.
        assertEquals("", changes("a\nb\n", "a\nb\n", new CompareOptions()));
        // "c" lies between two additions: the mark below it is the second's
        changes("a\nc\ne\n", "a\nX\nc\nY\ne\n", new CompareOptions());
        assertEquals(3, model.getContents().getSide(true).findRange(1, Placement.after).getRight());
    }

    @Test
    void whitespaceCaseAndLineEndOptions() throws Exception {
        final CompareOptions options = new CompareOptions();
        assertEquals("modified 0-1/0-1", changes("a b\nc\n", "A  b\r\nc\r\n", options));
        options.setWhitespaceIgnoreType(WhitespaceIgnoreType.IGNORE_ALL);
        // Ignoring all whitespace alone still leaves "a" and "A" different.
        assertEquals("modified 0-1/0-1", changes("a b\nc\n", "A  b\r\nc\r\n", options));
        options.getIgnoreCaseChanges().setValue(true);
        // Adding case-insensitivity makes the two files equal.
        assertEquals("", changes("a b\nc\n", "A  b\r\nc\r\n", options));
        final CompareOptions lineEnds = new CompareOptions();
        lineEnds.getIgnoreLineSeparators().setValue(false);
        assertEquals("modified 0-2/0-2", changes("a\nc\n", "a\r\nc\r\n", lineEnds));
    }

    @Test
    void optionsMenuComparesTheOpenFilesAgain() throws Exception {
        final CompareOptions options = new CompareOptions();
        assertEquals("modified 0-1/0-1", changes("a b\n", "A b\n", options));
        MenuItem found = null;
        // Item 1 of the menu bar is the options menu; the item is matched by the label
        // DiffOptionLabels supplies.
        for (MenuItem item : window.getShell().getMenuBar().getItem(1).getMenu().getItems()) {
            if (item.getText().equals(DiffOptionLabels.ignoreCaseChangeLabel())) {
                found = item;
            }
        }
        // The selection is set before the event is sent, as a user's click would leave it.
        found.setSelection(true);
        found.notifyListeners(SWT.Selection, new Event());
        // The options object passed to open is the one the menu changes.
        assertTrue(options.getIgnoreCaseChanges().getValue());
        // Calling changes() with no arguments rereads the model without reopening, which shows the
        // open files were compared again.
        assertEquals("", changes());
    }

    /** The syntax class of the character of the first line the pane shows. */
    private Span span(boolean left, int column) throws Exception {
        final Field field = FileCompareWindow.class.getDeclaredField("panel");
        field.setAccessible(true);
        return ((FileComparePanel) field.get(window)).getPane(left).diffModel2.getSpans(0)[column];
    }

    /** Options > Select Syntax-Highlighting…: picks the row of the dialog's list and presses OK. */
    private void selectHighlighting(String mode) {
        final Shell shell = window.getShell();
        final Display display = shell.getDisplay();
        // The timer is queued before the menu item is fired, so it runs from the event loop once
        // the dialog is up. It requeues itself every 20 ms until a visible child shell exists,
        // selects the row whose text matches, and fires the button whose text, without the
        // mnemonic '&', is OK.
        display.timerExec(20, new Runnable() {
            @Override
            public void run() {
                final Shell[] dialogs = shell.getShells();
                if (dialogs.length == 0 || !dialogs[0].isVisible()) {
                    display.timerExec(20, this);
                    return;
                }
                final Table table = find(dialogs[0], Table.class);
                for (int i = 0; i < table.getItemCount(); i++) {
                    if (table.getItem(i).getText().equals(mode)) {
                        table.setSelection(i);
                    }
                }
                for (org.eclipse.swt.widgets.Button button : findAll(dialogs[0], org.eclipse.swt.widgets.Button.class)) {
                    if (button.getText().replace("&", "").equals("OK")) {
                        button.notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
            }
        });
        for (MenuItem item : shell.getMenuBar().getItem(1).getMenu().getItems()) {
            if (item.getText().equals("Select Syntax-Highlighting\u2026")) {
                item.notifyListeners(SWT.Selection, new Event());
            }
        }
    }

    /**
     * Returns the first match in depth-first order; an empty result makes get(0) throw.
     */
    private static <T> T find(org.eclipse.swt.widgets.Composite parent, Class<T> type) {
        return findAll(parent, type).get(0);
    }

    /**
     * Searches the whole tree below parent depth-first, adding each child before its own
     * descendants.
     */
    private static <T> List<T> findAll(org.eclipse.swt.widgets.Composite parent, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof org.eclipse.swt.widgets.Composite) {
                found.addAll(findAll((org.eclipse.swt.widgets.Composite) child, type));
            }
        }
        return found;
    }

    @Test
    void syntaxHighlightingColoursBothPanes() throws Exception {
        // The lines differ in the keyword and in the comment opener, so the one line is modified;
        // until a mode is picked, every span is plain.
        assertEquals("modified 0-1/0-1", changes("int n = \"a\"; // one\n", "long n = \"a\"; /* one\n", new CompareOptions()));
        assertEquals(Span.PLAIN, span(true, 0));
        selectHighlighting("Java");
        // Columns 0, 4, 8 and 14 of the left line fall on int, n, the string literal and the //
        // comment.
        assertEquals(List.of(Span.KEYWORD, Span.PLAIN, Span.STRING, Span.COMMENT),
                     List.of(span(true, 0), span(true, 4), span(true, 8), span(true, 14)));
        assertEquals(List.of(Span.KEYWORD, Span.COMMENT), List.of(span(false, 3), span(false, 15)));
        // Choosing None resets the spans to plain, and the last assertion shows that highlighting
        // leaves the diff unchanged.
        selectHighlighting("None");
        assertEquals(Span.PLAIN, span(false, 0));
        assertEquals("modified 0-1/0-1", changes());
    }

    @Test
    void clickInTheOverviewMovesToThatChange() throws Exception {
        final StringBuilder left = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            left.append(i).append('\n');
        }
        assertEquals("modified 20-21/20-21", changes(left.toString(), left.toString().replace("\n20\n", "\nX\n"), new CompareOptions()));
        final Field field = FileCompareWindow.class.getDeclaredField("panel");
        field.setAccessible(true);
        final DiffPane pane = ((FileComparePanel) field.get(window)).getPane(true);
        // refreshLineState returns the overview control beside the pane.
        final org.eclipse.swt.widgets.Control overview = pane.refreshLineState();
        caretOnLeft(2);
        final Event click = new Event();
        click.button = 1;
        click.y = overview.getSize().y * 41 / 2 / pane.diffModel2.getCount();
        overview.notifyListeners(SWT.MouseDown, click);
        assertEquals(20, pane.textView.getLineAtOffset(pane.textView.getCaretOffset()));
        // a click beside the changes (on equal lines) leaves the caret
        click.y = overview.getSize().y * 5 / 2 / pane.diffModel2.getCount();
        overview.notifyListeners(SWT.MouseDown, click);
        assertEquals(20, pane.textView.getLineAtOffset(pane.textView.getCaretOffset()));
    }

    @Test
    void innerLineModes() throws Exception {
        // For "bar" against "bax", alphanumeric mode marks the whole word at columns 4-7,
        // character mode only the r at 6-7, Java mode treats a$b as one identifier at 4-7, and off
        // mode produces no segments.
        assertEquals("4-7", inner("foo bar baz\n", "foo bax baz\n", IdentifierStyle.alphanumericMode));
        assertEquals("6-7", inner("foo bar baz\n", "foo bax baz\n", IdentifierStyle.characterMode));
        assertEquals("4-7", inner("foo a$b\n", "foo a$c\n", IdentifierStyle.javaMode));
        assertEquals("", inner("foo bar baz\n", "foo bax baz\n", IdentifierStyle.offMode));
    }

    @Test
    void takeLeftAndSaveKeepsEncodingAndLineEnds() throws Exception {
        open("a\n\u00e4\nc\n".getBytes(StandardCharsets.UTF_8), "a\r\nb\r\nc\r\n".getBytes(LATIN1), new CompareOptions(), new PathOptions(LATIN1, null));
        caretOnLeft(1);
        take("Take Left Change");
        // MOD1 is Ctrl or Command depending on the platform; together with 's' it saves.
        key(SWT.MOD1, 's');
        assertEquals("a\r\n\u00e4\r\nc\r\n", new String(Files.readAllBytes(dir.resolve("b.txt")), LATIN1));
    }

    @Test
    void aTakeFocusesTheNextChangeUnlessTheOptionIsOff() throws Exception {
        open("a\nb\nc\nd\ne\nf\n".getBytes(LATIN1), "a\nB\nc\nD\ne\nF\n".getBytes(LATIN1), new CompareOptions(), PathOptions.defaults());
        final DiffStyledText text = caret(true, 1);
        take("Take Left Change");
        assertEquals(3, text.getLineAtOffset(text.getCaretOffset()), "on the next change, D");

        // The option is found by its label prefix in the options menu; orElseThrow fails the test
        // if it is missing.
        final MenuItem option = java.util.Arrays.stream(window.getShell().getMenuBar().getItem(1).getMenu().getItems())
                .filter(item -> item.getText().startsWith("Focus next change")).findFirst().orElseThrow();
        option.setSelection(false);
        option.notifyListeners(SWT.Selection, new Event());
        caretOnLeft(3);
        take("Take Left Change");
        assertEquals(3, text.getLineAtOffset(text.getCaretOffset()), "the caret stays");
    }

    @Test
    void takeALineFromEachSide() throws Exception {
        open("a\nb\nd\n".getBytes(LATIN1), "a\nB\nd\nX\nY\n".getBytes(LATIN1), new CompareOptions(), PathOptions.defaults());
        caret(false, 4);
        take("Take Right Line");
        caret(true, 1);
        take("Take Left Line");
        key(SWT.MOD1, 's');
        assertEquals("a\nb\nd\nY\n", Files.readString(dir.resolve("a.txt")));
        assertEquals("a\nb\nd\nX\nY\n", Files.readString(dir.resolve("b.txt")));
    }

    @Test
    void takeAllOfTheSelection() throws Exception {
        open("a\nb\nc\n".getBytes(LATIN1), "A\nb\nC\nd\n".getBytes(LATIN1), new CompareOptions(), PathOptions.defaults());
        // Selecting all of the right pane and taking the selection copies every right change into
        // the left, so the left file ends up equal to the right.
        caret(false, 0).selectAll();
        take("Take Right Selection");
        key(SWT.MOD1, 's');
        assertEquals("A\nb\nC\nd\n", Files.readString(dir.resolve("a.txt")));
    }

    @Test
    void takeAnInnerLineChangeFromEachSide() throws Exception {
        open("a\neleven\nc\nfour five\n".getBytes(LATIN1), "a\neleven changed here\nc\nFOUR five x\n".getBytes(LATIN1), new CompareOptions(), PathOptions.defaults());
        caretOnLeft(3);
        take("Take Left Inner-Line Change");
        final DiffStyledText right = caret(false, 1);
        // Column 9 of "eleven changed here" lies inside the added words, so they are copied into
        // the left file.
        right.setCaretOffset(right.getOffsetAtLine(1) + 9);
        take("Take Right Inner-Line Change");
        key(SWT.MOD1, 's');
        assertEquals("a\neleven changed here\nc\nfour five\n", Files.readString(dir.resolve("a.txt")));
        assertEquals("a\neleven changed here\nc\nfour five x\n", Files.readString(dir.resolve("b.txt")));
    }

    @Test
    void takingAnAdditionRemovesIt() throws Exception {
        open("a\nc\n".getBytes(LATIN1), "a\nb\nc\n".getBytes(LATIN1), new CompareOptions(), PathOptions.defaults());
        caretOnLeft(1);
        take("Take Left Change");
        key(SWT.MOD1, 's');
        assertEquals("a\nc\n", Files.readString(dir.resolve("b.txt")));
        // After the added line b is removed, every range is unchanged.
        assertTrue(model.getContents().getItems(false).stream().allMatch(r -> ((Range) r).getKind() == ChangeKind.unchanged));
    }

    @Test
    void overSizeFileShowsTheLimitAndIsNotTaken() throws Exception {
        // A 10-byte limit makes the 14-byte left file over the limit.
        System.setProperty("compareWindow.maximumFileSize", "10");
        open("0123456789abc\n".getBytes(LATIN1), "a\nb\n".getBytes(LATIN1), new CompareOptions(), PathOptions.defaults());
        // The left side shows a single message line in place of the file's content.
        assertEquals("File size exceeds configured limit of 10 bytes.", model.getContents().getContents().leftText.getLines().get(0));
        caretOnLeft(0);
        take("Take Left Change");
        key(SWT.MOD1, 's');
        // The take and the save leave the right file as it was.
        assertEquals("a\nb\n", Files.readString(dir.resolve("b.txt")));
    }

    @Test
    void twoImagesShowWhetherTheyAreEqual() throws Exception {
        // png builds a 4x3 image with one pixel set; the same pixel value gives equal images, and
        // different values give different ones.
        assertEquals("The images are equal.", images(png(0x0000FF), png(0x0000FF)));
        assertEquals("The images differ.", images(png(0x0000FF), png(0x00FF00)));
    }

    private String images(byte[] left, byte[] right) throws Exception {
        open(left, right, new CompareOptions(), PathOptions.defaults());
        // imageStatus is the private label the window fills in for an image pair.
        final Field field = FileCompareWindow.class.getDeclaredField("imageStatus");
        field.setAccessible(true);
        return ((Label) field.get(window)).getText();
    }

    private static byte[] png(int pixel) {
        // The palette masks select the red, green and blue bytes of a direct 24-bit pixel.
        final ImageData data = new ImageData(4, 3, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        data.setPixel(1, 1, pixel);
        final ImageLoader loader = new ImageLoader();
        loader.data = new ImageData[] {data};
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        loader.save(out, SWT.IMAGE_PNG);
        return out.toByteArray();
    }

    @Test
    void binaryFileShowsItsSummary() throws Exception {
        // The left file is raw bytes that include zeros; its first shown line is a binary summary
        // instead of text.
        open(new byte[] {'P', 'K', 0, 1, 2, 0, 0, 7}, "text\n".getBytes(LATIN1), new CompareOptions(), PathOptions.defaults());
        final List<?> lines = model.getContents().getContents().leftText.getLines();
        assertTrue(String.valueOf(lines.get(0)).startsWith("File is considered as binary"), lines.toString());
    }
}
