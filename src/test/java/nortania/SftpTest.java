package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.miratra.nortania.StartedProgram.find;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.nortania.StartedProgram;

/**
 * SFTP against a real OpenSSH sshd on a free loopback port, with a host key and a user key made for the test; the
 * remote home is a directory of the test. Connects as SftpConnectTask does (SftpFolder.create), and from the File
 * Manager window's Directory menu and from the pane's menu of saved profiles.
 */
class SftpTest {

    @TempDir
    static Path dir;
    static Process sshd;
    static int port;
    static Path home;
    /**
     * Shared by all tests and never cleared. Every prompt here names the same host and port, so
     * index 0 holds the same text whichever test ran first.
     */
    static final List<String> hostKeyPrompts = new ArrayList<>();
    static final Path knownHosts = Path.of(Config.HOME_DIR, ".ssh", "hosts");
    static byte[] savedKnownHosts;
    static boolean hadSshDirectory;

    @BeforeAll
    static void startSshd() throws Exception {
        Assumptions.assumeTrue(Files.isExecutable(Path.of("/usr/sbin/sshd")), "no sshd");
        if ("root".equals(System.getProperty("user.name"))) {
            Files.createDirectories(Path.of("/run/sshd")); // sshd's privilege separation directory, as its service makes it
        }
        // Read before any test deletes the file, so that stopSshd can put the user's own known
        // hosts back. hadSshDirectory decides whether the directory is removed afterwards.
        savedKnownHosts = Files.exists(knownHosts) ? Files.readAllBytes(knownHosts) : null;
        hadSshDirectory = Files.isDirectory(knownHosts.getParent());
        home = Files.createDirectory(dir.resolve("home"));
        keygen("host_key");
        keygen("user_key");
        // The user key's public half is the only authorized key, so only a client holding user_key
        // logs in.
        Files.copy(dir.resolve("user_key.pub"), dir.resolve("authorized_keys"));
        // Binding to port 0 gives a free loopback port. The socket is closed again so that sshd
        // can bind it.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        // StrictModes is off because sshd would otherwise check the modes of the temporary key
        // files. Only the key logs in, and the session's HOME is the test's home directory. The
        // trailing "" ends the file with a newline.
        Path config = Files.writeString(dir.resolve("sshd_config"), String.join("\n",
                "Port " + port, "ListenAddress 127.0.0.1", "HostKey " + dir.resolve("host_key"),
                "PidFile " + dir.resolve("sshd.pid"), "AuthorizedKeysFile " + dir.resolve("authorized_keys"),
                "StrictModes no", "UsePAM no", "PasswordAuthentication no", "PermitRootLogin yes",
                "SetEnv HOME=" + home, "Subsystem sftp internal-sftp", ""));
        // With -D sshd stays in the foreground, so this Process is sshd itself and destroy() stops
        // it. With -e it logs to stderr, which is merged into sshd.log for the skip message.
        sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", config.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("sshd.log").toFile()).start();
        // Polls for up to 100 × 50 ms = 5 s until the port accepts a connection.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(50);
        }
        // Skips every test, rather than failing them, when sshd cannot run here; the reason
        // includes sshd's log.
        Assumptions.assumeTrue(listening(), () -> "sshd does not run here: " + log());
    }

    /** Each test starts with the host key unknown. */
    @BeforeEach
    void forgetHostKeys() throws IOException {
        // This is the known hosts file the program writes: 494 reads its new line. Deleting it
        // makes the first connect of each test ask.
        Files.deleteIfExists(knownHosts);
    }

    @AfterAll
    static void stopSshd() throws IOException {
        if (sshd != null) {
            sshd.destroy();
        }
        // the user's known hosts as they were
        if (savedKnownHosts != null) {
            Files.write(knownHosts, savedKnownHosts);
        } else {
            Files.deleteIfExists(knownHosts);
        }
        // Removes the .ssh directory only when this test class made it; deleteIfExists removes
        // only an empty directory.
        if (!hadSshDirectory) {
            Files.deleteIfExists(knownHosts.getParent());
        }
    }

    private static void keygen(String name) throws Exception {
        // ed25519 with an empty passphrase (-N ""), matching the empty char array that connect
        // passes.
        Process p = new ProcessBuilder("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", dir.resolve(name).toString())
                .redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
    }

    private static boolean listening() {
        try (Socket s = new Socket(java.net.InetAddress.getLoopbackAddress(), port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String log() {
        try {
            return Files.readString(dir.resolve("sshd.log"));
        } catch (IOException e) {
            return e.toString();
        }
    }

    /** The operation's error handler: accepts the host key, as "Accept" does, and records the prompt. */
    private static CopyErrorHandler acceptingHandler() {
        return handler(UserChoice.OK, new ArrayList<>());
    }

    /**
     * An error handler that accepts the host key and records the prompt, answers an existing target with the
     * choice given, and records the details it is told.
     */
    private static CopyErrorHandler handler(UserChoice onConflict, List<String> details) {
        return (CopyErrorHandler) Proxy.newProxyInstance(SftpTest.class.getClassLoader(), new Class<?>[]{CopyErrorHandler.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "shouldSkipEntry":
                            hostKeyPrompts.add(args[0] + " " + args[1]);
                            return true;
                        case "resolveConflict":
                            return onConflict;
                        // Two interfaces share this name. A boolean return is ScanCallback's
                        // rename onto an existing name, allowed only when the choice is OK;
                        // otherwise the choice itself is returned.
                        case "onEntry": // ScanCallback's (a rename onto an existing name) or CopyErrorHandler's
                            return method.getReturnType() == boolean.class ? onConflict == UserChoice.OK : onConflict;
                        case "logDetail":
                            details.add(args[0] + " " + args[1]);
                            return null;
                        default:
                            // Any other method answers true, OK or null by its return type, so the
                            // operations go ahead without a prompt.
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.TRUE : type == UserChoice.class ? UserChoice.OK : null;
                    }
                });
    }

    private SftpFolder connect(int toPort) throws IOException {
        // Logs in as the user running the JVM, with the generated private key.
        SftpClient client = new SftpClient("127.0.0.1", toPort, System.getProperty("user.name"), dir.resolve("user_key"), new char[0]);
        return (SftpFolder) SftpFolder.create(client, new FileOperations(), () -> dir, acceptingHandler());
    }

    private static Set<FileEntry2> named(ArchiveItem folder, String... names) throws IOException {
        List<String> wanted = List.of(names);
        return folder.scanTree().getEntries().stream().filter(e -> wanted.contains(e.getName())).collect(Collectors.toSet());
    }

    private static List<String> names(ArchiveItem folder) throws IOException {
        return folder.scanTree().getEntries().stream().filter(e -> !e.isParentLink()).map(FileEntry2::getName).sorted()
                .collect(Collectors.toList());
    }

    @Test
    void connectListUploadAndDownload() throws Exception {
        Files.writeString(home.resolve("remote.txt"), "from the server");
        Files.createDirectory(home.resolve("sub"));
        SftpFolder folder = connect(port);
        try {
            assertEquals(List.of("remote.txt", "sub"), names(folder));
            // The prompt names the host in the bracketed host:port form that known hosts uses for
            // a port other than 22.
            assertEquals("[127.0.0.1]:" + port + " ssh-ed25519", hostKeyPrompts.get(0));

            // upload a file and a directory tree, as UploadTask does
            Path local = Files.createDirectory(dir.resolve("local"));
            Files.writeString(local.resolve("up.txt"), "to the server");
            Files.createDirectories(local.resolve("tree/inner"));
            Files.writeString(local.resolve("tree/inner/deep.txt"), "deep");
            LocalFileSystem localFolder = LocalFileSystem.fromPath(local);
            assertTrue(localFolder.createCopyTarget().scanEntries(named(localFolder, "up.txt", "tree"),
                    folder.createCopier(ProgressMonitor.SILENT, Cancellation.NONE, dir, acceptingHandler()),
                    ProgressMonitor.SILENT, Cancellation.NONE, acceptingHandler()));
            assertEquals("to the server", Files.readString(home.resolve("up.txt")));
            assertEquals("deep", Files.readString(home.resolve("tree/inner/deep.txt")));

            // download (Copy To), as SftpTransferrer does: the remote source stays
            Path target = Files.createDirectory(dir.resolve("download"));
            assertTrue(folder.createCopyTarget().scanPaths(named(folder, "remote.txt", "tree"), target, new FileOperations(),
                    ProgressMonitor.SILENT, Cancellation.NONE, acceptingHandler()));
            assertEquals("from the server", Files.readString(target.resolve("remote.txt")));
            assertEquals("deep", Files.readString(target.resolve("tree/inner/deep.txt")));
            assertTrue(Files.exists(home.resolve("remote.txt")));
        } finally {
            // Disconnected in finally, so that a failed assertion does not leave the session open.
            folder.session.disconnect();
        }

        // the host key was stored: the next connect doesn't ask
        int prompts = hostKeyPrompts.size();
        SftpFolder again = connect(port);
        again.session.disconnect();
        assertEquals(prompts, hostKeyPrompts.size());
    }

    @Test
    void aWrongPortFailsToConnect() throws Exception {
        // A port that was free a moment ago and is now closed, so nothing listens on it.
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        assertThrows(IOException.class, () -> connect(closed));
    }

    private static FileEntry2 entry(ArchiveItem folder, String name) throws IOException {
        return named(folder, name).iterator().next();
    }

    @Test
    void remoteEntriesAreListedEnteredRenamedChangedAndDeleted() throws Exception {
        // createDirectories returns ops/tree/inner; two getParent calls give ops.
        Path ops = Files.createDirectories(home.resolve("ops/tree/inner")).getParent().getParent();
        Files.writeString(ops.resolve("tree/inner/deep.txt"), "deep");
        Path a = Files.writeString(ops.resolve("a.txt"), "12345");
        // rw-r----- is octal 640, which the listing reports as the content type "640".
        Files.setPosixFilePermissions(a, PosixFilePermissions.fromString("rw-r-----"));
        // 1_600_000_000_000 ms is a whole number of seconds, so the listing gives it back exactly.
        Files.setLastModifiedTime(a, FileTime.fromMillis(1_600_000_000_000L));
        Files.writeString(ops.resolve("b.txt"), "b");
        SftpFolder root = connect(port);
        try {
            // listing: size, date and permissions; entering a directory and going back selects it
            SftpFolder folder = (SftpFolder) root.forEntry(entry(root, "ops"));
            FileEntry2 file = entry(folder, "a.txt");
            assertEquals(5, file.getSize());
            assertEquals(1_600_000_000_000L, file.getModified());
            assertEquals("640", file.getContentType());
            assertTrue(entry(folder, "tree").isDirectory());
            assertTrue(folder.scanTree().getEntries().get(0).isParentLink());
            // Going back to the parent selects the directory that was left.
            assertEquals("ops", folder.getParent().scanTree().getSelection().getName());

            folder.makeDirectory("made");
            assertTrue(Files.isDirectory(ops.resolve("made")));
            assertEquals("made", folder.scanTree().getSelection().getName());

            // Octal 0604 is rw----r--.
            folder.setPermissions(file, 0604);
            assertEquals(0604, folder.getPermissions(file));
            assertEquals("rw----r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(a)));

            // a rename onto an existing name only when the user agrees to overwrite it
            folder.rename(file, "b.txt", handler(UserChoice.SKIP, new ArrayList<>()));
            assertEquals("b", Files.readString(ops.resolve("b.txt")));
            folder.rename(file, "c.txt", acceptingHandler());
            assertEquals("12345", Files.readString(ops.resolve("c.txt")));
            assertTrue(Files.notExists(a));

            // delete a file and a tree
            folder.deleteItems(named(folder, "c.txt", "tree"), ProgressMonitor.SILENT, Cancellation.NONE);
            assertEquals(List.of("b.txt", "made"), names(folder));
        } finally {
            root.session.disconnect();
        }
    }

    /** Move To from the server (DownloadTask): SftpFolder.copyTo deletes on the server only what it downloaded. */
    @Test
    void aMoveDownloadDeletesWhatItDownloadedAndKeepsLinksAndSkippedFiles() throws Exception {
        // The parent of move/dir, that is move.
        Path src = Files.createDirectories(home.resolve("move/dir")).getParent();
        Files.writeString(src.resolve("m.txt"), "moved");
        Files.writeString(src.resolve("dir/d.txt"), "deep");
        Files.createSymbolicLink(src.resolve("dir/link"), Path.of("d.txt"));
        Files.writeString(src.resolve("keep.txt"), "remote");
        Path target = Files.createDirectory(dir.resolve("moved"));
        // keep.txt exists on both sides and the handler answers SKIP, so neither copy may change.
        Files.writeString(target.resolve("keep.txt"), "local");
        List<String> details = new ArrayList<>();
        SftpFolder root = connect(port);
        try {
            SftpFolder folder = (SftpFolder) root.forEntry(entry(root, "move"));
            assertTrue(folder.copyTo(named(folder, "m.txt", "dir", "keep.txt"), target, new FileOperations(),
                    ProgressMonitor.SILENT, Cancellation.NONE, handler(UserChoice.SKIP, details)));
        } finally {
            root.session.disconnect();
        }
        assertEquals("moved", Files.readString(target.resolve("m.txt")));
        assertEquals("deep", Files.readString(target.resolve("dir/d.txt")));
        assertTrue(Files.notExists(src.resolve("m.txt")));
        assertTrue(Files.notExists(src.resolve("dir/d.txt")));
        // the link was neither downloaded nor deleted, and said so; the skipped file stays on both sides
        assertTrue(Files.isSymbolicLink(src.resolve("dir/link")));
        assertTrue(Files.notExists(target.resolve("dir/link")));
        // logDetail's two arguments are joined: the message and the path of the link that was
        // ignored.
        assertEquals(List.of("Following items were ignored because they are neither files nor directories. "
                + src.resolve("dir/link")), details);
        assertEquals("remote", Files.readString(src.resolve("keep.txt")));
        assertEquals("local", Files.readString(target.resolve("keep.txt")));
    }

    // --- the File Manager window

    private final Display display = Display.getDefault();

    /** Builds the program's objects as NortaNiaApp.startApplication does and opens the File Manager. */
    private Shell openFileManager(Path left, Path right) throws Exception {
        return new StartedProgram(dir, left, right, model -> { }).openFileManager();
    }

    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
                display.wake();
            }
        }
        if (!condition.getAsBoolean()) {
            for (Shell shell : display.getShells()) {
                System.err.println("SHELL " + shell.getText() + " visible=" + shell.isVisible() + ": " + texts(shell).replace('\n', '|'));
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts a dialog shows: its labels, buttons and text fields. */
    private static String texts(Composite dialog) {
        StringBuilder sb = new StringBuilder();
        // & is SWT's mnemonic marker, removed so labels compare as shown.
        find(dialog, Label.class).forEach(l -> sb.append(l.getText().replace("&", "")).append('\n'));
        find(dialog, StyledText.class).forEach(t -> sb.append(t.getText()).append('\n'));
        find(dialog, Button.class).forEach(b -> sb.append(b.getText().replace("&", "")).append('\n'));
        return sb.toString();
    }

    private static void press(Shell dialog, String label) {
        for (Button button : find(dialog, Button.class)) {
            if (button.getText().replace("&", "").equals(label)) {
                // notifyListeners calls the button's listeners directly and synchronously, without
                // a native click.
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError(label + " not in " + texts(dialog));
    }

    /**
     * Once a visible dialog that shows the text is open, runs the step on it (from the UI thread's timer); closes the
     * dialogs after 20 s so that no test hangs.
     */
    private void whenShown(String text, java.util.function.Consumer<Shell> step) {
        long end = System.currentTimeMillis() + 20_000;
        // Registered before the action that opens the dialog, because that action may not return
        // until the dialog closes. The timer keeps polling every 50 ms on the UI thread, inside
        // the dialog's event loop.
        display.timerExec(50, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    // The window marked "main" is the File Manager and is never touched.
                    if (shell.isVisible() && !"main".equals(shell.getData()) && texts(shell).contains(text)) {
                        try {
                            step.accept(shell);
                        } catch (RuntimeException | AssertionError e) {
                            e.printStackTrace();
                            shell.close();
                        }
                        // Runs the step once; the timer is not scheduled again.
                        return;
                    }
                }
                // After 20 s every dialog is closed so that no nested loop keeps the test waiting.
                if (System.currentTimeMillis() > end) {
                    for (Shell shell : display.getShells()) {
                        if (!"main".equals(shell.getData())) {
                            System.err.println("closing " + texts(shell).replace('\n', '|'));
                            shell.close();
                        }
                    }
                    return;
                }
                display.timerExec(50, this);
            }
        });
    }

    private static MenuItem menuItem(Shell window, String menu, String label) {
        for (MenuItem top : window.getMenuBar().getItems()) {
            if (top.getText().replace("&", "").equals(menu)) {
                Menu items = top.getMenu();
                // Sends Show so that the menu's show listeners fill and enable the items before
                // they are read. startsWith matches labels followed by "..." or an accelerator.
                items.notifyListeners(SWT.Show, new Event());
                for (MenuItem item : items.getItems()) {
                    if (item.getText().replace("&", "").startsWith(label)) {
                        return item;
                    }
                }
            }
        }
        throw new AssertionError(menu + " > " + label + " not in the menus");
    }

    /** Fills the connect page as the user would: server, port, user and the private key file, then "Connect". */
    private static void connectWith(Shell page, int toPort) {
        // The text fields, in order: server, user and key file. The port is a Spinner.
        List<Text> fields = find(page, Text.class);
        fields.get(0).setText("127.0.0.1");
        find(page, Spinner.class).get(0).setSelection(toPort);
        fields.get(1).setText(System.getProperty("user.name"));
        fields.get(2).setText(dir.resolve("user_key").toString());
        press(page, "Connect");
    }

    /** Move To from a local pane into the server's pane (UploadTask): only what was uploaded is deleted. */
    @Test
    void aMoveUploadDeletesOnlyWhatItUploaded() throws Exception {
        Path local = Files.createDirectories(dir.resolve("mover"));
        Files.writeString(local.resolve("kept.txt"), "local");
        Files.writeString(local.resolve("sent.txt"), "sent");
        Files.writeString(home.resolve("kept.txt"), "remote");
        Shell window = openFileManager(local, local);
        try {
            Table remote = find(window, Table.class).get(0);
            Table pane = find(window, Table.class).get(1);
            waitFor(() -> StartedProgram.names(remote).contains("sent.txt"));
            remote.setFocus();
            // Focus plus a FocusIn event make this the active pane for the Directory menu.
            remote.notifyListeners(SWT.FocusIn, new Event());
            whenShown("Private Key File", page -> connectWith(page, port));
            whenShown("Please confirm the authenticity", dialog -> press(dialog, "Accept"));
            menuItem(window, "Directory", "Connect to SFTP-Server").notifyListeners(SWT.Selection, new Event());
            // The remote pane now lists the server's kept.txt and no longer the local sent.txt.
            waitFor(() -> StartedProgram.names(remote).contains("kept.txt") && !StartedProgram.names(remote).contains("sent.txt"));

            pane.setFocus();
            pane.notifyListeners(SWT.FocusIn, new Event());
            // Selects both local files; kept.txt meets the server's kept.txt and is answered Skip.
            pane.setSelection(new int[]{StartedProgram.names(pane).indexOf("kept.txt"), StartedProgram.names(pane).indexOf("sent.txt")});
            pane.notifyListeners(SWT.Selection, new Event());
            whenShown("to the SFTP server?", dialog -> press(dialog, "Move (Upload)"));
            whenShown("Should the file 'kept.txt' be overwritten?", dialog -> press(dialog, "Skip"));
            menuItem(window, "File", "Move To").notifyListeners(SWT.Selection, new Event());
            waitFor(() -> Files.notExists(local.resolve("sent.txt")));
            assertEquals("sent", Files.readString(home.resolve("sent.txt")));
            // the skipped file stays on both sides
            assertEquals("local", Files.readString(local.resolve("kept.txt")));
            assertEquals("remote", Files.readString(home.resolve("kept.txt")));
        } finally {
            window.dispose();
            // home is shared by all tests, so these names are removed again.
            Files.deleteIfExists(home.resolve("kept.txt"));
            Files.deleteIfExists(home.resolve("sent.txt"));
        }
    }

    @Test
    void theDirectoryMenuConnectsAPaneAsksForTheHostKeyOnceAndMakesRemoteDirectories() throws Exception {
        Path local = Files.createDirectories(dir.resolve("window/local"));
        Files.writeString(local.resolve("here.txt"), "local");
        Files.writeString(home.resolve("shown.txt"), "on the server");
        Shell window = openFileManager(local, local);
        try {
            Table pane = find(window, Table.class).get(0);
            waitFor(() -> StartedProgram.names(pane).contains("here.txt"));
            pane.setFocus();
            pane.notifyListeners(SWT.FocusIn, new Event());
            pane.setSelection(StartedProgram.names(pane).indexOf("here.txt"));
            pane.notifyListeners(SWT.Selection, new Event());

            // a closed port: the connect fails and says so
            int closed;
            try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
                closed = s.getLocalPort();
            }
            List<String> failures = new ArrayList<>();
            whenShown("Private Key File", page -> connectWith(page, closed));
            whenShown("Failed to connect to the SFTP-server.", dialog -> {
                failures.add(texts(dialog));
                press(dialog, "Close");
            });
            menuItem(window, "Directory", "Connect to SFTP-Server").notifyListeners(SWT.Selection, new Event());
            waitFor(() -> !failures.isEmpty());

            // the host key is asked for from the connecting job: its progress dialog doesn't block the question
            List<String> questions = new ArrayList<>();
            whenShown("Private Key File", page -> connectWith(page, port));
            // Answered 1 s later from a timer, so the check runs while the question is shown. A
            // visible "Connect to SFTP-Server" shell at that moment adds a second entry and fails
            // 490.
            whenShown("Please confirm the authenticity", dialog -> display.timerExec(1000, () -> {
                questions.add(texts(dialog));
                for (Shell shell : display.getShells()) {
                    if (shell.isVisible() && shell.getText().startsWith("Connect to SFTP-Server")) {
                        questions.add("progress over the question");
                    }
                }
                press(dialog, "Accept");
            }));
            menuItem(window, "Directory", "Connect to SFTP-Server").notifyListeners(SWT.Selection, new Event());
            waitFor(() -> StartedProgram.names(pane).contains("shown.txt"));
            // One entry: the question was asked once, and no progress dialog was over it.
            assertEquals(1, questions.size(), questions.toString());
            assertTrue(questions.get(0).contains("Please confirm the authenticity of the host '[127.0.0.1]:" + port + "'."),
                    questions.get(0));
            assertTrue(questions.get(0).contains("ssh-ed25519 key fingerprint is "), questions.get(0));
            assertTrue(Files.readString(knownHosts).startsWith("[127.0.0.1]:" + port + " ssh-ed25519 "));

            // Directory > New... on the remote pane
            whenShown("Directory Name", dialog -> {
                find(dialog, Text.class).get(0).setText("made");
                press(dialog, "Create");
            });
            MenuItem create = menuItem(window, "Directory", "New");
            // New is enabled on the remote pane.
            assertTrue(create.getEnabled());
            create.notifyListeners(SWT.Selection, new Event());
            waitFor(() -> StartedProgram.names(pane).contains("made"));
            assertTrue(Files.isDirectory(home.resolve("made")));

            // the next connect doesn't ask
            whenShown("Private Key File", page -> connectWith(page, port));
            menuItem(window, "Directory", "Connect to SFTP-Server").notifyListeners(SWT.Selection, new Event());
            // Gives this connect 1.5 s in which a question would appear.
            long end = System.currentTimeMillis() + 1500;
            waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(1, questions.size());
        } finally {
            window.dispose();
        }
    }

    @Test
    void thePanesMenuConnectsWithASavedProfileAndOpensTheLocalFolderAgain() throws Exception {
        Path local = Files.createDirectories(dir.resolve("window/profiles"));
        Files.writeString(home.resolve("profiled.txt"), "on the server");
        // Adds the profile to the model before the window opens, so that the pane's SFTP menu
        // lists "loopback".
        Shell window = new StartedProgram(dir, local, local, model -> model.getContentSettings().getSessionSettings()
                .getSftpProfiles().addProfile(new SftpProfile("loopback", "127.0.0.1", port,
                        System.getProperty("user.name"), dir.resolve("user_key")))).openFileManager();
        List<Menu> popups = new ArrayList<>();
        // The SFTP button's popup menu is caught as it is shown, by a display filter that sees
        // every Show event.
        Listener shown = event -> {
            if (event.widget instanceof Menu) {
                popups.add((Menu) event.widget);
            }
        };
        display.addFilter(SWT.Show, shown);
        try {
            Table pane = find(window, Table.class).get(0);
            Button sftp = find(window, Button.class).stream().filter(b -> b.getText().equals("SFTP")).findFirst()
                    .orElseThrow();
            // the profile fills the connect page: Connect as it is, and accept the host key
            whenShown("Private Key File", page -> press(page, "Connect"));
            whenShown("Please confirm the authenticity", dialog -> press(dialog, "Accept"));
            choose(sftp, popups, "loopback");
            waitFor(() -> StartedProgram.names(pane).contains("profiled.txt"));
            choose(sftp, popups, local.toString());
            // Choosing the local folder again lists it with its parent link and without the
            // server's file.
            waitFor(() -> !StartedProgram.names(pane).contains("profiled.txt") && StartedProgram.names(pane).contains(".."));
        } finally {
            // The filter is removed so that it does not outlive the test.
            display.removeFilter(SWT.Show, shown);
            window.dispose();
        }
    }

    /** Opens the menu of the pane's SFTP button and picks the item. */
    private void choose(Button button, List<Menu> popups, String label) {
        popups.clear();
        button.notifyListeners(SWT.Selection, new Event());
        waitFor(() -> !popups.isEmpty());
        for (MenuItem item : popups.get(0).getItems()) {
            if (item.getText().replace("&", "").equals(label)) {
                // Hidden before the item is chosen, so that the popup is not left open.
                popups.get(0).setVisible(false);
                item.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError(label + " not in the SFTP menu");
    }
}
