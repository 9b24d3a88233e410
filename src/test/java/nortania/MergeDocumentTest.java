/*
 * Tests the three-way merge both through the window the running program opens and directly on
 * MergeDocument. The window tests start a StartedProgram, open three files with syncThreeWay and
 * find the shell by its title. They then drive it only through menu items, text panes and the
 * status label, all located by walking the SWT widget tree. Blocking dialogs are answered by a
 * timer armed before the call that opens them. The direct tests build a MergeDocument from three
 * MergeText reads and check its diff3 chunks, and check that saving keeps the merge file's
 * charset, BOM and line ends.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.nortania.StartedProgram;

/** The 3-way merge: the merge window the program opens for three files, and its MergeDocument (diff3, saving). */
class MergeDocumentTest {
    @TempDir
    Path dir;
    /**
     * The merge window found by open; it is disposed after each test, so the next test's title
     * lookup finds only its own shell.
     */
    private Shell window;
    /**
     * The merge file written by open, read back afterwards to check what Save wrote.
     */
    private Path merge;
    /** The texts of the dialog {@link #answer} answered last. */
    private final List<String> dialogTexts = new ArrayList<>();

    @AfterEach
    void close() {
        // window stays null when a test fails before open has found it.
        if (window != null && !window.isDisposed()) {
            window.dispose();
        }
    }

    private Path write(String name, byte[] bytes) throws Exception {
        return Files.write(dir.resolve(name), bytes);
    }

    /**
     * The merge file's path is kept because MergeDocument also takes it as the target for saving;
     * the left and right files are only read.
     */
    private MergeDocument document(String left, String merge, String right) throws Exception {
        final Path m = write("m.txt", merge.getBytes(StandardCharsets.UTF_8));
        return new MergeDocument(MergeText.read(write("l.txt", left.getBytes(StandardCharsets.UTF_8)), PathOptions.defaults()),
                                 MergeText.read(write("r.txt", right.getBytes(StandardCharsets.UTF_8)), PathOptions.defaults()),
                                 MergeText.read(m, PathOptions.defaults()), m);
    }

    /**
     * Depth-first walk of the widget tree. A matching control is added before its own children are
     * searched, so the list follows tree order. A Composite is descended into whether or not it
     * matches.
     */
    private static <T extends Control> List<T> all(Composite parent, Class<T> type, List<T> found) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                all((Composite) child, type, found);
            }
        }
        return found;
    }

    /**
     * Fires the first item whose text matches exactly, across every menu of the menu bar, as a
     * click would; if no item matches, the test fails with the label as message.
     */
    private void menu(String label) {
        for (MenuItem cascade : window.getMenuBar().getItems()) {
            for (MenuItem item : cascade.getMenu().getItems()) {
                if (label.equals(item.getText())) {
                    item.notifyListeners(SWT.Selection, new Event());
                    return;
                }
            }
        }
        throw new AssertionError(label);
    }

    private StyledText pane(int index) {
        // The tests use index 0 for the left text, 1 for the merge file and 2 for the right,
        // relying on the order of the panes in the widget tree.
        return all(window, StyledText.class, new ArrayList<>()).get(index);
    }

    private String status() {
        final List<Label> labels = all(window, Label.class, new ArrayList<>());
        // The status is taken to be the last label in tree order.
        return labels.get(labels.size() - 1).getText();
    }

    /** Presses the button of the next dialog that opens, noting its texts. */
    private void answer(String button) {
        final Display display = Display.getDefault();
        // The timer has to be set before the call that opens a modal dialog, because that call
        // blocks until the dialog closes; it polls every 100 ms.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    for (Button found : all(shell, Button.class, new ArrayList<>())) {
                        // Ampersand mnemonics are stripped so that "Save" matches "&Save"; the
                        // merge window is skipped so its own buttons are never pressed.
                        if (shell != window && shell.isVisible() && button.equals(found.getText().replace("&", ""))) {
                            all(shell, Label.class, new ArrayList<>()).forEach(label -> dialogTexts.add(label.getText()));
                            found.notifyListeners(SWT.Selection, new Event());
                            return;
                        }
                    }
                }
                // Re-arms itself while no visible dialog has the button; after pressing one it
                // stops.
                display.timerExec(100, this);
            }
        });
    }

    /**
     * Opens the merge as the command line does: the right side changes an inner-line part of line 1, both change
     * line 3 (a conflict), the left changes line 5 and adds a line at the end; the merge file has CRLF line ends.
     */
    private StartedProgram open() throws Exception {
        // The program starts with no paths and a settings hook that does nothing; the three files
        // are given afterwards through syncThreeWay.
        final StartedProgram program = new StartedProgram(dir, null, null, settings -> { });
        // Only the merge file has CRLF line ends, while the sides use LF; the saved result is
        // expected to keep CRLF.
        merge = write("m.txt", "a\r\nthe quick fox\r\nb\r\nc\r\nx\r\nd\r\ne\r\n".getBytes(StandardCharsets.UTF_8));
        program.controller.syncThreeWay(write("l.txt", "a\nthe quick fox\nb\nL\nx\nD\ne\nL2\n".getBytes(StandardCharsets.UTF_8)),
                                        PathOptions.defaults(),
                                        write("r.txt", "a\nthe slow fox\nb\nR\nx\nd\ne\n".getBytes(StandardCharsets.UTF_8)),
                                        PathOptions.defaults(), merge, PathOptions.defaults());
        // Every visible shell with this title is checked, and the last one found is kept.
        for (Shell shell : Display.getDefault().getShells()) {
            if (shell.getText().equals("Merge: m.txt") && shell.isVisible()) {
                window = shell;
            }
        }
        assertEquals("4 changes, 1 conflict", status());
        return program;
    }

    @Test
    void takingChangesLinesInnerLineChangesAndSelectionsFromBothSidesAndSaving() throws Exception {
        open();
        final StyledText mergeText = pane(1);
        // Line indexes are 0-based, so 1 is "the quick fox".
        assertEquals(1, mergeText.getLineAtOffset(mergeText.getCaretOffset()), "the first change");
        menu("Next Conflict");
        assertEquals(3, mergeText.getLineAtOffset(mergeText.getCaretOffset()));
        // Taking the right side resolves the conflict: the status keeps 4 changes but reports 0
        // conflicts.
        menu("Take Right Change");
        assertEquals("R", mergeText.getLine(3));
        assertEquals("4 changes, 0 conflicts", status());

        final StyledText right = pane(2);
        right.setFocus();
        right.setCaretOffset(right.getOffsetAtLine(1) + 5);
        menu("Take Right Inner-Line Change");
        final StyledText left = pane(0);
        left.setFocus();
        left.setCaretOffset(left.getOffsetAtLine(5));
        menu("Take Left Line");
        mergeText.setFocus();
        mergeText.setSelection(mergeText.getOffsetAtLine(6), mergeText.getCharCount());
        menu("Take Left Selection");
        // The title carries a leading "*" while edits are unsaved and loses it after Save.
        assertEquals("*Merge: m.txt", window.getText());
        menu("Save");
        // Every line is written with CRLF, including the lines taken from the LF sides.
        assertEquals("a\r\nthe slow fox\r\nb\r\nR\r\nx\r\nD\r\ne\r\nL2\r\n", Files.readString(merge));
        assertEquals("Merge: m.txt", window.getText());
    }

    @Test
    void typingInTheMergeFileAndClosingAsksToSave() throws Exception {
        final StartedProgram program = open();
        pane(1).replaceTextRange(0, 0, "typed\n");
        // The first 10 characters cover "typed", its line end, "a" and its line end.
        assertEquals("typed\r\na\r\n", pane(1).getText().substring(0, 10), "a typed line end is the merge file's");
        // a missing merge file is told, and the program keeps its window
        answer("Close");
        program.controller.syncThreeWay(merge, PathOptions.defaults(), merge, PathOptions.defaults(), dir.resolve("nope.txt"),
                                        PathOptions.defaults());
        assertTrue(dialogTexts.contains("Failed to read " + dir.resolve("nope.txt") + ": the file does not exist."), dialogTexts.toString());
        // Cancel in the save prompt keeps the window and its edits; the later Save writes them and
        // lets the window close.
        answer("Cancel");
        window.close();
        assertFalse(window.isDisposed());
        answer("Save");
        window.close();
        assertTrue(window.isDisposed());
        // The typed line reached the file, with CRLF.
        assertTrue(Files.readString(merge).startsWith("typed\r\na\r\n"));
    }

    @Test
    void diff3KindsOfChanges() throws Exception {
        assertEquals("[LEFT[1,2) L[1,2) R[1,2), RIGHT[3,3) L[3,3) R[3,4)]",
                     document("a\nL\nc\n", "a\nb\nc\n", "a\nb\nc\nR\n").getChunks().toString());
        // The same change on both sides is BOTH, not a conflict.
        assertEquals("[BOTH[1,2) L[1,2) R[1,2)]", document("a\nX\nc\n", "a\nb\nc\n", "a\nX\nc\n").getChunks().toString());
        // Different changes to the same line conflict; the right's range [1,3) covers its two
        // replacement lines, Y and Z.
        assertEquals("[CONFLICT[1,2) L[1,2) R[1,3)]", document("a\nX\nc\n", "a\nb\nc\n", "a\nY\nZ\nc\n").getChunks().toString());
        // Three equal texts give no chunks at all.
        assertEquals("[]", document("a\n", "a\n", "a\n").getChunks().toString());
    }

    @Test
    void savingKeepsCharsetBomAndLineEnds() throws Exception {
        // FF FE is the UTF-16LE byte order mark, written ahead of the encoded text.
        final byte[] bom = {(byte) 0xFF, (byte) 0xFE};
        final byte[] text = "a\r\n\u00e4\r\n".getBytes(StandardCharsets.UTF_16LE);
        final byte[] merge = new byte[bom.length + text.length];
        System.arraycopy(bom, 0, merge, 0, 2);
        System.arraycopy(text, 0, merge, 2, text.length);
        final Path m = write("m.txt", merge);
        // The sides are UTF-8 with LF, while the merge file is UTF-16LE with BOM and CRLF, so the
        // saved bytes show which format wins.
        final MergeDocument doc = new MergeDocument(
            MergeText.read(write("l.txt", "a\n\u00e4\nnew".getBytes(StandardCharsets.UTF_8)), PathOptions.defaults()),
            MergeText.read(write("r.txt", "a\n\u00e4\n".getBytes(StandardCharsets.UTF_8)), PathOptions.defaults()),
            MergeText.read(m, PathOptions.defaults()), m);
        // the merge file's view takes the left file's change at its end
        assertTrue(doc.getSelection(false).accept(2, 0, 1, Integer.MAX_VALUE - 1, MergeSide.unified));
        // When the saved bytes are decoded as UTF-16LE, the BOM comes back as U+FEFF and CRLF
        // stays; the taken "new" has no line end, as in the left file.
        doc.save();
        final byte[] saved = Files.readAllBytes(m);
        assertEquals("\uFEFFa\r\n\u00e4\r\nnew", new String(saved, StandardCharsets.UTF_16LE));
    }
}
