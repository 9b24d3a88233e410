/*
 * Opens a compare window on two small trees and checks each file's state and change counts,
 * applies "Take Left to Right Recursively" to a scanned tree, and checks that profiles and the
 * selected profile are reloaded after ProfileStore is created again on the same directory.
 * makeTrees builds L and R with five compared files. pumpUntil dispatches events for up to 10 s
 * without asserting, so each caller checks the result itself. rows flattens the window's tree into
 * a map from path to "state|counts".
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryCompareTest {

    @TempDir
    Path dir;

    private Path left;
    private Path right;

    /** Equal, changed, one-side-only files, a sub-directory and a file changed only in its line ends. */
    private void makeTrees() throws IOException {
        left = Files.createDirectories(dir.resolve("L/sub"));
        right = Files.createDirectories(dir.resolve("R/sub"));
        // Both sub directories are created first, and the fields are then reset to L and R.
        left = left.getParent();
        right = right.getParent();
        Files.writeString(left.resolve("same.txt"), "a\nb\n");
        Files.writeString(right.resolve("same.txt"), "a\nb\n");
        Files.writeString(left.resolve("mod.txt"), "1\n2\n3\n4\n");
        Files.writeString(right.resolve("mod.txt"), "1\nX\n3\n");
        Files.writeString(left.resolve("lo.txt"), "x\ny\n");
        Files.writeString(right.resolve("sub/ro.txt"), "p\n");
        Files.writeString(left.resolve("sub/eol.txt"), "a\nb\n");
        // Same text but CRLF on the right, which the window reports as "line ends only".
        Files.writeString(right.resolve("sub/eol.txt"), "a\r\nb\r\n");
    }

    private static void pumpUntil(BooleanSupplier done) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10_000;
        // When the queue is empty a 20 ms timer is scheduled but display.sleep is not called, so
        // the loop keeps polling until done or timed out.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
            if (!display.readAndDispatch())
                display.timerExec(20, () -> { });
        if (!done.getAsBoolean())
            display.readAndDispatch();
    }

    private static void rows(TreeItem[] items, Map<String, String> out) {
        for (TreeItem item : items) {
            // Only items whose data is a FileState are recorded; backslashes become '/' so paths
            // compare the same on every platform.
            if (item.getData() instanceof FileState)
                out.put(((FileState) item.getData()).getDisplayPath().replace('\\', '/'), item.getText(1) + "|" + item.getText(2));
            rows(item.getItems(), out);
        }
    }

    private static Map<String, String> rows(ProfileWindow window) {
        Map<String, String> out = new HashMap<>();
        // The compare tree is taken to be the shell's first child.
        rows(((Tree) window.getShell().getChildren()[0]).getItems(), out);
        return out;
    }

    @Test
    void windowShowsEachFilesStateAndChangeCounts() throws IOException {
        makeTrees();
        ProfileWindow window = ProfileWindow.open(new Profile("p", left, right, null));
        try {
            // Waits for all five files and for every row other than "equal" to have its counts
            // column filled, that is, a value not ending in '|'.
            pumpUntil(() -> rows(window).size() == 5 && rows(window).values().stream()
                .filter(v -> !v.startsWith("equal")).noneMatch(v -> v.endsWith("|")));
            Map<String, String> rows = rows(window);
            assertEquals("equal|", rows.get("same.txt"), rows.toString());
            assertEquals("modified|-0 +1 ~1", rows.get("mod.txt"), rows.toString());
            assertEquals("left only|-0 +2 ~0", rows.get("lo.txt"), rows.toString());
            assertEquals("right only|-1 +0 ~0", rows.get("sub/ro.txt"), rows.toString());
            assertEquals("modified|line ends only", rows.get("sub/eol.txt"), rows.toString());
        } finally {
            window.getShell().dispose();
        }
    }

    private static Button button(Composite composite, String label) {
        // Depth-first search that returns the first button whose text matches once '&' is removed.
        for (Control child : composite.getChildren()) {
            if (child instanceof Button && ((Button) child).getText().replace("&", "").equals(label))
                return (Button) child;
            if (child instanceof Composite) {
                Button found = button((Composite) child, label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    void takeLeftToRightRecursivelyCopiesAndDeletesThenRefreshes() throws Exception {
        makeTrees();
        ProfileWindow window = ProfileWindow.open(new Profile("p", left, right, null));
        try {
            // The node tree is scanned separately from the window; the context's callback sets
            // refreshed when the command finishes.
            DirectoryNode root = DirectoryNode.scan(left, right, new FileStateModel());
            boolean[] refreshed = new boolean[1];
            TaskContext context = new TaskContext(Display.getDefault(), () -> refreshed[0] = true);
            // run below blocks in the command's dialog, so this timer polls every 50 ms for that
            // dialog and presses the button.
            Display.getDefault().timerExec(200, new Runnable() {
                @Override
                public void run() {
                    Shell[] dialogs = window.getShell().getShells();
                    if (dialogs.length == 0) {
                        // not open yet
                        Display.getDefault().timerExec(50, this);
                        return;
                    }
                    button(dialogs[0], "Take Left to Right Recursively").notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
                }
            });
            SyncOptions options = new SyncOptions(Files.createDirectories(dir.resolve("home")), AppInfo.getInstance());
            new TakeDirectoryCommand(window, context, options).run(root, true);
            pumpUntil(() -> refreshed[0]);
            assertTrue(refreshed[0]);
            // Changed and left-only files now hold the left content, the right-only file is gone,
            // and the sub directory remains.
            assertEquals("1\n2\n3\n4\n", Files.readString(right.resolve("mod.txt")));
            assertEquals("x\ny\n", Files.readString(right.resolve("lo.txt")));
            assertEquals("a\nb\n", Files.readString(right.resolve("sub/eol.txt")));
            assertFalse(Files.exists(right.resolve("sub/ro.txt")));
            assertTrue(Files.isDirectory(right.resolve("sub")));
        } finally {
            window.getShell().dispose();
        }
    }

    @Test
    void profilesAreKeptInProfilesYmlAcrossARestart() {
        Path a = dir.resolve("a"), b = dir.resolve("b"), c = dir.resolve("c");
        ProfileStore store = ProfileStore.create(dir, new SettingsParts(), new HashSet<>());
        store.setEnabled(true);
        Profile first = store.createAction(a, b, "opts");
        // The same pair and options return the existing profile, while a different pair gets a new
        // name.
        assertEquals(first, store.createAction(a, b, "opts"));
        Profile other = store.createAction(a, c, null);
        assertNotEquals(first.getProfileName(), other.getProfileName());

        // A new store on the same directory reads the profiles back in creation order, and the one
        // created last is selected.
        ProfileStore restarted = ProfileStore.create(dir, new SettingsParts(), new HashSet<>());
        List<Profile> profiles = restarted.getProfiles();
        assertEquals(List.of(first, other), profiles);
        assertEquals("opts", profiles.get(0).getOptionsId());
        assertEquals(other, restarted.getSelectedProfile());

        restarted.setEnabled(true);
        restarted.setProfiles(List.of(first));
        // After the list is cut to the first profile, a reloaded store has no selected profile.
        assertEquals(null, ProfileStore.create(dir, new SettingsParts(), new HashSet<>()).getSelectedProfile());
    }
}
