/*
 * Tests the overwrite, delete-failure and create-directory prompts of FileOperationErrorHandler by
 * answering real SWT dialogs. Each test queues button labels with answer and then calls the
 * handler. A timer started in openParent polls every 20 ms for visible child shells of the parent,
 * records each dialog's texts in dialogs, and consumes the next queued answer, firing the matching
 * button or closing the dialog if none matches. The count of recorded dialogs then shows which
 * calls the handler answered from a remembered "All" or "Ignore" choice without asking.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileOperationErrorHandlerTest {

    /**
     * One display is shared by all tests; each test gets its own parent shell and handler.
     */
    private static Display display;
    private Shell parent;
    private FileOperationErrorHandler handler;

    /** The answers still to give, one button label per dialog. */
    private final Deque<String> answers = new ArrayDeque<>();

    /** The texts of each dialog answered: its labels, then its buttons as "[label]". */
    private final List<String> dialogs = new ArrayList<>();

    @TempDir
    Path dir;

    @BeforeAll
    static void createDisplay() throws Exception {
        display = Display.getDefault();
    }

    @BeforeEach
    void openParent() {
        parent = new Shell(display);
        parent.setBounds(0, 0, 800, 600);
        // The handler's dialogs are expected as child shells of parent, which is where the poll
        // looks for them.
        handler = new FileOperationErrorHandler("Copy", () -> new SimpleDateFormat("yyyy-MM-dd"), new PanelContext(parent));
        // A one-element array lets the lambda requeue itself, since a lambda cannot refer to the
        // variable it is being assigned to.
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            // The poll ends once the parent is disposed after a test.
            if (parent.isDisposed()) {
                return;
            }
            for (Shell dialog : parent.getShells()) {
                if (dialog.isVisible() && !dialog.isDisposed()) {
                    final List<Control> controls = controls(dialog, new ArrayList<>());
                    final StringBuilder text = new StringBuilder();
                    Button chosen = null;
                    for (Control c : controls) {
                        if (c instanceof Label) {
                            text.append(((Label) c).getText()).append('\n');
                        } else if (c instanceof Button) {
                            final String label = ((Button) c).getText().replace("&", "");
                            text.append('[').append(label).append(']');
                            // peek leaves the answer queued while the dialog is read; poll removes
                            // it afterwards even when no button matched, so each dialog uses up
                            // exactly one answer.
                            if (label.equals(answers.peek())) {
                                chosen = (Button) c;
                            }
                        }
                    }
                    dialogs.add(text.toString());
                    answers.poll();
                    if (chosen != null) {
                        chosen.notifyListeners(SWT.Selection, new Event());
                    } else {
                        // When the queued label is not among the dialog's buttons, or nothing is
                        // queued, the dialog is closed without a button.
                        dialog.close();
                    }
                }
            }
            display.timerExec(20, poll[0]);
        };
        display.timerExec(20, poll[0]);
    }

    @AfterEach
    void closeParent() {
        parent.dispose();
    }

    /**
     * Adds each child before its descendants into the list passed in, so labels and buttons are
     * recorded in widget-tree order.
     */
    private static List<Control> controls(Composite composite, List<Control> found) {
        for (Control child : composite.getChildren()) {
            found.add(child);
            if (child instanceof Composite) {
                controls((Composite) child, found);
            }
        }
        return found;
    }

    private void answer(String... labels) {
        answers.addAll(List.of(labels));
    }

    @Test
    void overwritePromptGivesEachAnswerAndRemembersTheAllAnswers() throws IOException {
        // The file name has a space in it, and the target and source sizes differ: 5 bytes against
        // 3.
        final Path target = Files.writeString(dir.resolve("my notes.txt"), "12345");
        final Path source = Files.writeString(dir.resolve("new.txt"), "123");

        answer("Overwrite", "Skip", "Cancel");
        assertEquals(UserChoice.OK, handler.resolveConflict(source, target));
        assertEquals(UserChoice.SKIP, handler.resolveConflict(source, target));
        assertEquals(UserChoice.ABORT, handler.resolveConflict(source, target));
        final String first = dialogs.get(0);
        // The space in the file name is shown as U+00A0.
        assertTrue(first.contains("Should the file 'my\u00a0notes.txt' be overwritten?"), first);
        assertTrue(first.contains("Trying to overwrite\n\n" + FileOperationErrorHandler.escapeSpaces(target.toString())
                + "\n\nwith\n\n" + source), first);
        // Only the first dialog's text is checked, so Cancel does not appear among the buttons
        // listed here.
        assertTrue(first.contains("[Overwrite][Overwrite All][Skip][Skip All]"), first);

        answer("Overwrite All");
        assertEquals(UserChoice.OK, handler.resolveConflict(source, target));
        assertEquals(UserChoice.OK, handler.resolveConflict(source, target));
        // Three dialogs came from the first round and one from Overwrite All; the next conflict
        // reuses that answer.
        assertEquals(4, dialogs.size(), "the second answer comes without a dialog");

        // A fresh handler has no remembered answer, so Skip All is asked once and then reused.
        final FileOperationErrorHandler other = new FileOperationErrorHandler("Copy",
                () -> new SimpleDateFormat("yyyy-MM-dd"), new PanelContext(parent));
        answer("Skip All");
        assertEquals(UserChoice.SKIP, other.resolveConflict(source, target));
        assertEquals(UserChoice.SKIP, other.resolveConflict(source, target));
        assertEquals(5, dialogs.size(), "the second answer comes without a dialog");
    }

    @Test
    void deleteFailureOffersRetrySkipAndSkipAll() {
        final Path file = dir.resolve("locked.txt");
        final IOException denied = new AccessDeniedException(file.toString());

        answer("Retry", "Skip", "Skip All");
        // Here the second argument false gives the file wording and the third argument true offers
        // the skip buttons, as the first dialog's text shows.
        assertEquals(UserChoice.OK, handler.onFailure(file, false, true, denied));
        assertEquals(UserChoice.SKIP, handler.onFailure(file, false, true, denied));
        assertEquals(UserChoice.SKIP, handler.onFailure(file, false, true, denied));
        assertEquals(UserChoice.SKIP, handler.onFailure(file, false, true, denied));
        assertEquals(3, dialogs.size(), "Skip All answers the fourth without a dialog");
        final String first = dialogs.get(0);
        assertTrue(first.contains("Deleting the file 'locked.txt' failed."), first);
        assertTrue(first.contains("Access denied at '" + file + "'."), first);
        assertTrue(first.contains("[Retry][Skip][Skip All]"), first);

        answer("Retry", "Cancel");
        // Skip is not offered here, so the earlier Skip All is not applied and the dialog is shown
        // again.
        assertEquals(UserChoice.OK, handler.onFailure(file, true, false, denied), "without Skip: no memory");
        assertEquals(UserChoice.ABORT, handler.onFailure(file, true, false, denied));
        // Index 3 is the first dialog of this second round.
        assertTrue(dialogs.get(3).contains("Deleting the directory 'locked.txt' failed."), dialogs.get(3));
        assertFalse(dialogs.get(3).contains("Skip"), dialogs.get(3));
    }

    @Test
    void createDirectoryFailureContinuesIgnoresOrStops() {
        final Path directory = dir.resolve("new folder");
        final IOException error = new IOException("No space left on device");

        // Continue and Ignore both return true and Cancel returns false; only Ignore is remembered
        // for later calls.
        answer("Continue", "Cancel", "Ignore");
        assertTrue(handler.shouldSkipCreateDirError(directory, error));
        assertFalse(handler.shouldSkipCreateDirError(directory, error));
        assertTrue(handler.shouldSkipCreateDirError(directory, error));
        assertTrue(handler.shouldSkipCreateDirError(directory, error));
        assertEquals(3, dialogs.size(), "Ignore answers the fourth without a dialog");
        final String first = dialogs.get(0);
        assertTrue(first.contains("Creating the directory 'new\u00a0folder' failed."), first);
        assertTrue(first.contains("Details: No space left on device"), first);
    }
}
