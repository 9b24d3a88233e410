package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 3-way merge: ThreeWayRunner's window and its MergeDocument (diff3 marks, taking sides, saving). */
class MergeDocumentTest {
    @TempDir
    Path dir;

    private Path write(String name, byte[] bytes) throws Exception {
        return Files.write(dir.resolve(name), bytes);
    }

    private MergeDocument document(String left, String merge, String right) throws Exception {
        final Path m = write("m.txt", merge.getBytes(StandardCharsets.UTF_8));
        return new MergeDocument(MergeText.read(write("l.txt", left.getBytes(StandardCharsets.UTF_8)), PathOptions.defaults()),
                                 MergeText.read(write("r.txt", right.getBytes(StandardCharsets.UTF_8)), PathOptions.defaults()),
                                 MergeText.read(m, PathOptions.defaults()), m);
    }

    private static <T extends Control> T find(Composite parent, Class<T> type, int skip) {
        int[] left = {skip};
        return find(parent, type, left);
    }

    private static <T extends Control> T find(Composite parent, Class<T> type, int[] skip) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && skip[0]-- == 0) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                final T found = find((Composite) child, type, skip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(Shell shell, String text) {
        for (ToolItem item : find(shell, ToolBar.class, 0).getItems()) {
            if (text.equals(item.getText())) {
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError(text);
    }

    /** Opens the merge window as the command line does (ThreeWayRunner). */
    private static Shell open(Path l, Path r, Path m) {
        ThreeWayRunner.forController(null).sync(l, PathOptions.defaults(), r, PathOptions.defaults(), m, PathOptions.defaults());
        for (Shell shell : Display.getDefault().getShells()) {
            if (shell.getText().equals("Merge: m.txt") && !shell.isDisposed()) {
                return shell;
            }
        }
        throw new AssertionError("no merge window");
    }

    @Test
    void commandLineMergeMarksTakesAndSaves() throws Exception {
        final Path l = write("l.txt", "a\nL\nc\nd\n".getBytes(StandardCharsets.UTF_8));
        final Path r = write("r.txt", "a\nR\nc\nd\nR2\n".getBytes(StandardCharsets.UTF_8));
        final Path m = write("m.txt", "a\nb\nc\nd\n".getBytes(StandardCharsets.UTF_8));
        final Shell window = open(l, r, m);
        try {
            assertEquals("2 changes, 1 conflict", find(window, Label.class, 3).getText());
            final StyledText merge = find(window, StyledText.class, 1);
            merge.setCaretOffset(merge.getOffsetAtLine(1));
            merge.setFocus();
            click(window, "Take Right");
            assertEquals("a\nR\nc\nd\n", merge.getText());
            click(window, "All Right");
            click(window, "Save");
            assertEquals("a\nR\nc\nd\nR2\n", Files.readString(m));
            assertEquals("2 changes, 0 conflicts", find(window, Label.class, 3).getText());
        }
        finally {
            window.dispose();
        }
    }

    @Test
    void takingALineOfTheFocusedSide() throws Exception {
        final Path m = write("m.txt", "a\nb\nc\nd\ne\n".getBytes(StandardCharsets.UTF_8));
        final Shell window = open(write("l.txt", "a\nL\nc\nd\ne\nL2\n".getBytes(StandardCharsets.UTF_8)),
                                  write("r.txt", "a\nR\nc\nD\ne\n".getBytes(StandardCharsets.UTF_8)), m);
        try {
            final StyledText left = find(window, StyledText.class, 0);
            left.setCaretOffset(left.getOffsetAtLine(5));
            left.setFocus();
            click(window, "Take Left Line");
            assertEquals("a\nb\nc\nd\ne\nL2\n", find(window, StyledText.class, 1).getText());
        }
        finally {
            window.dispose();
        }
    }

    @Test
    void diff3KindsOfChanges() throws Exception {
        assertEquals("[LEFT[1,2) L[1,2) R[1,2), RIGHT[3,3) L[3,3) R[3,4)]",
                     document("a\nL\nc\n", "a\nb\nc\n", "a\nb\nc\nR\n").getChunks().toString());
        assertEquals("[BOTH[1,2) L[1,2) R[1,2)]", document("a\nX\nc\n", "a\nb\nc\n", "a\nX\nc\n").getChunks().toString());
        assertEquals("[CONFLICT[1,2) L[1,2) R[1,3)]", document("a\nX\nc\n", "a\nb\nc\n", "a\nY\nZ\nc\n").getChunks().toString());
        assertEquals("[]", document("a\n", "a\n", "a\n").getChunks().toString());
    }

    @Test
    void takingAConflictSideAndAllOfTheOther() throws Exception {
        final MergeDocument doc = document("a\nX\nc\nL\n", "a\nb\nc\n", "a\nY\nc\n");
        final MergeChunk conflict = doc.getChunks().get(0);
        doc.replaceLines(conflict.getMergeFrom(), conflict.getMergeTo(), doc.getLines(MergeSide.right).subList(1, 2));
        assertEquals("a\nY\nc\n", doc.getMergeText());
        doc.takeAll(true);
        assertEquals("a\nX\nc\nL\n", doc.getMergeText());
    }

    @Test
    void savingKeepsCharsetBomAndLineEnds() throws Exception {
        final byte[] bom = {(byte) 0xFF, (byte) 0xFE};
        final byte[] text = "a\r\n\u00e4\r\n".getBytes(StandardCharsets.UTF_16LE);
        final byte[] merge = new byte[bom.length + text.length];
        System.arraycopy(bom, 0, merge, 0, 2);
        System.arraycopy(text, 0, merge, 2, text.length);
        final Path m = write("m.txt", merge);
        final MergeDocument doc = new MergeDocument(
            MergeText.read(write("l.txt", "a\n\u00e4\nnew".getBytes(StandardCharsets.UTF_8)), PathOptions.defaults()),
            MergeText.read(write("r.txt", "a\n\u00e4\n".getBytes(StandardCharsets.UTF_8)), PathOptions.defaults()),
            MergeText.read(m, PathOptions.defaults()), m);
        doc.takeAll(true);
        doc.save();
        final byte[] saved = Files.readAllBytes(m);
        assertEquals("\uFEFFa\r\n\u00e4\r\nnew", new String(saved, StandardCharsets.UTF_16LE));
    }
}
