package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Copy To…", "Move To…" and the target checks of their dialogs and of "Create Link…". */
class FileTransferTest {

    /**
     * JUnit creates a fresh temporary directory for each test, so the files of one test never meet
     * another's.
     */
    @TempDir
    Path dir;

    private Shell shell;

    @BeforeEach
    void openShell() {
        // Every dialog page under test is created on this shell; a new shell per test keeps one
        // page's controls out of the next.
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void closeShell() {
        shell.dispose();
    }

    /** A handler that answers "overwrite?" with the given answer and counts every call. */
    private static CopyErrorHandler answering(boolean overwrite, int[] calls) {
        // Any method other than confirmOverwrite gets false, ABORT or null. An unexpected failure
        // therefore stops the operation instead of being skipped.
        return (CopyErrorHandler) Proxy.newProxyInstance(CopyErrorHandler.class.getClassLoader(),
                new Class[] {CopyErrorHandler.class}, (proxy, method, args) -> {
                    // Every call counts, not only the overwrite question, so a count of 0 means
                    // the operation asked nothing at all.
                    calls[0]++;
                    if (method.getReturnType() == boolean.class) {
                        return method.getName().equals("confirmOverwrite") ? overwrite : false;
                    }
                    return method.getReturnType() == UserChoice.class ? UserChoice.ABORT : null;
                });
    }

    @Test
    void copiesATreeLeavingOutAFifoAndIntoATypedNewDirectory() throws Exception {
        Path tree = Files.createDirectories(dir.resolve("src/tree"));
        Files.writeString(tree.resolve("a.txt"), "A");
        // mkfifo needs a Unix-like system; exit code 0 means the FIFO exists. A FIFO is neither a
        // file nor a directory.
        assertEquals(0, new ProcessBuilder("mkfifo", tree.resolve("fifo").toString()).start().waitFor());
        Path target = Files.createDirectories(dir.resolve("target"));
        List<String> details = new ArrayList<>();
        // Records each call with its first two arguments, so the test can compare the exact
        // message and path.
        CopyErrorHandler handler = (CopyErrorHandler) Proxy.newProxyInstance(CopyErrorHandler.class.getClassLoader(),
                new Class[] {CopyErrorHandler.class}, (proxy, method, args) -> {
                    details.add(method.getName() + ": " + args[0] + " " + args[1]);
                    return method.getReturnType() == boolean.class ? false : null;
                });

        FileSource2 copy = LocalFileSystem.fromPath(dir.resolve("src")).createCopyTarget();
        // Opening a FIFO for reading blocks until a writer appears. If the copy opened it, the
        // test would hang; the preemptive timeout turns that into a failure.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> copy.scanPaths(Set.of(FileEntry2.named("tree")),
                target, new FileOperations(), ProgressMonitor.SILENT, Cancellation.NONE, handler)));
        assertEquals("A", Files.readString(target.resolve("tree/a.txt")));
        // NOFOLLOW_LINKS checks the entry itself, so any node left at the target is seen.
        assertFalse(Files.exists(target.resolve("tree/fifo"), LinkOption.NOFOLLOW_LINKS));
        // Exactly one call: the FIFO is reported once and nothing else is asked.
        assertEquals(List.of("logDetail: Following items were ignored because they are neither files nor directories. "
                + tree.resolve("fifo")), details);

        // a typed directory that does not exist yet takes the content of the one selected directory
        assertTrue(copy.scanPaths(Set.of(FileEntry2.named("tree")), dir.resolve("new"), new FileOperations(),
                ProgressMonitor.SILENT, Cancellation.NONE, handler));
        assertEquals("A", Files.readString(dir.resolve("new/a.txt")));
    }

    @Test
    void copiesOneFileAndReplacesAnExistingTargetOnlyWhenConfirmed() throws Exception {
        Path source = Files.writeString(dir.resolve("a.txt"), "new");
        Path target = Files.writeString(dir.resolve("b.txt"), "old");
        LocalFileSystem folder = LocalFileSystem.fromPath(dir);
        FileEntry2 entry = FileEntry2.named("a.txt");
        int[] calls = {0};

        // A declined overwrite makes run return null and leaves the target's content as it was.
        assertNull(new CopyOperation2(folder, entry, source, target, null, new FileOperations(), answering(false, calls))
                .run(ProgressMonitor.SILENT, Cancellation.NONE));
        assertEquals("old", Files.readString(target));

        new CopyOperation2(folder, entry, source, target, null, new FileOperations(), answering(true, calls))
                .run(ProgressMonitor.SILENT, Cancellation.NONE);
        assertEquals("new", Files.readString(target));

        // With a directory as target, the file is copied into it under the source's name.
        Path into = Files.createDirectories(dir.resolve("into"));
        new CopyOperation2(folder, entry, source, into, null, new FileOperations(), answering(true, calls))
                .run(ProgressMonitor.SILENT, Cancellation.NONE);
        assertEquals("new", Files.readString(into.resolve("a.txt")));

        // The link holds the relative text "a.txt". readSymbolicLink compares that text, so the
        // copy must keep it unresolved.
        Path link = Files.createSymbolicLink(dir.resolve("l"), source.getFileName());
        new CopyOperation2(folder, FileEntry2.named("l"), link, into, null, new FileOperations(), answering(true, calls))
                .run(ProgressMonitor.SILENT, Cancellation.NONE);
        assertEquals(source.getFileName(), Files.readSymbolicLink(into.resolve("l")), "a link is copied as the link");
    }

    @Test
    void movesAFileIntoADirectoryAndAsksBeforeReplacing() throws Exception {
        Path source = Files.writeString(dir.resolve("a.txt"), "A");
        Path into = Files.createDirectories(dir.resolve("into"));
        Files.writeString(into.resolve("a.txt"), "old");
        LocalFileSystem folder = LocalFileSystem.fromPath(dir);
        int[] calls = {0};

        // With overwrite declined, the source stays and the existing target keeps "old".
        new MoveJob(source, into, 1, folder, new FileOperations(), answering(false, calls))
                .run(ProgressMonitor.SILENT, Cancellation.NONE);
        assertTrue(Files.exists(source));
        assertEquals("old", Files.readString(into.resolve("a.txt")));

        new MoveJob(source, into, 1, folder, new FileOperations(), answering(true, calls))
                .run(ProgressMonitor.SILENT, Cancellation.NONE);
        assertFalse(Files.exists(source));
        assertEquals("A", Files.readString(into.resolve("a.txt")));

        // onto itself: nothing happens, nothing is asked
        calls[0] = 0;
        // The source already lies in the target directory, so source and target are the same path.
        Path moved = into.resolve("a.txt");
        assertNull(new MoveJob(moved, into, 1, folder, new FileOperations(), answering(true, calls))
                .run(ProgressMonitor.SILENT, Cancellation.NONE));
        assertEquals("A", Files.readString(moved));
        assertEquals(0, calls[0]);
    }

    /** Types the text into the dialog's path field (created as the dialog creates it) and returns the check's message. */
    private String check(DialogPage page, String fieldName, String text) throws Exception {
        // createControl must run first, because the path field is made there. getDeclaredField
        // searches only the page's own class.
        page.createControl(shell);
        Field field = page.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        ContextInfo input = (ContextInfo) field.get(page);
        input.setText(text);
        try {
            ((Validatable) page).validate(input);
            return null;
        } catch (ValidationException e) {
            return e.getMessage();
        }
    }

    private TargetFilePage filePage(Path source) {
        // The source also serves as the initial target.
        return new TargetFilePage(source, source, "Copy", "Copy file", "Select the target file name or directory.",
                "Copy", new PanelContext(shell));
    }

    @Test
    void copyToOneFileChecksTheTypedTarget() throws Exception {
        Path source = dir.resolve("a.txt");
        TargetFilePage page = filePage(source);
        // A relative name resolves against the source's directory, and "*" takes the source's
        // extension: "b.*" becomes b.txt.
        assertNull(check(page, "targetField", "b.*"));
        assertEquals(dir.resolve("b.txt"), page.getTargetPath());

        // The path is normalized before the comparison, so "sub/../a.txt" equals the source even
        // though "sub" does not exist.
        assertEquals("Can't overwrite same path.", check(filePage(source), "targetField", "sub/../a.txt"));
        assertEquals("Can't overwrite same path.", check(filePage(source), "targetField", dir + "/./a.txt"));
        // A relative source gives no directory to resolve the typed name against.
        assertEquals("Provide an absolute path.", check(filePage(Path.of("a.txt")), "targetField", "b.txt"));
    }

    @Test
    void copyToDirectoryChecksTheTypedTarget() throws Exception {
        Path target = dir.resolve("other");
        TargetDirPage page = new TargetDirPage(dir, target, true, "Copy", "Copy 2 files", "h", "Copy",
                new PanelContext(shell));
        // "other/.." normalizes to dir, the source directory itself.
        assertEquals("Can't overwrite same path.", check(page, "pathEditor", "other/.."));
        assertNull(check(page, "pathEditor", "other"));
        assertEquals(target, page.getTargetDir());
    }

    @Test
    void createLinkRefusesTheSelectedFileItself() throws Exception {
        Path source = Files.writeString(dir.resolve("a.txt"), "A");
        // The link dialog applies the same same-path and absolute-path checks as the copy dialogs.
        assertEquals("Can't overwrite same path.",
                check(new LinkDialog(source, source, true, new PanelContext(shell)), "targetField", "a.txt"));
        assertEquals("Can't overwrite same path.",
                check(new LinkDialog(source, source, true, new PanelContext(shell)), "targetField", "./a.txt"));
        assertEquals("Provide an absolute path.",
                check(new LinkDialog(Path.of("a.txt"), Path.of("a.txt"), true, new PanelContext(shell)), "targetField", "b"));
    }
}
