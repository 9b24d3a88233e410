package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SFTP against a real OpenSSH sshd on a free loopback port, with a host key and a user key made for the test; the
 * remote home is a directory of the test. Connects as SftpConnectTask does (SftpFolder.create).
 */
class SftpTest {

    @TempDir
    static Path dir;
    static Process sshd;
    static int port;
    static Path home;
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
        savedKnownHosts = Files.exists(knownHosts) ? Files.readAllBytes(knownHosts) : null;
        hadSshDirectory = Files.isDirectory(knownHosts.getParent());
        home = Files.createDirectory(dir.resolve("home"));
        keygen("host_key");
        keygen("user_key");
        Files.copy(dir.resolve("user_key.pub"), dir.resolve("authorized_keys"));
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Path config = Files.writeString(dir.resolve("sshd_config"), String.join("\n",
                "Port " + port, "ListenAddress 127.0.0.1", "HostKey " + dir.resolve("host_key"),
                "PidFile " + dir.resolve("sshd.pid"), "AuthorizedKeysFile " + dir.resolve("authorized_keys"),
                "StrictModes no", "UsePAM no", "PasswordAuthentication no", "PermitRootLogin yes",
                "SetEnv HOME=" + home, "Subsystem sftp internal-sftp", ""));
        sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", config.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("sshd.log").toFile()).start();
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(50);
        }
        Assumptions.assumeTrue(listening(), () -> "sshd does not run here: " + log());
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
        if (!hadSshDirectory) {
            Files.deleteIfExists(knownHosts.getParent());
        }
    }

    private static void keygen(String name) throws Exception {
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
        return (CopyErrorHandler) Proxy.newProxyInstance(SftpTest.class.getClassLoader(), new Class<?>[]{CopyErrorHandler.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("shouldSkipEntry")) {
                        hostKeyPrompts.add(args[0] + " " + args[1]);
                        return true;
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.TRUE : type == UserChoice.class ? UserChoice.OK : null;
                });
    }

    private SftpFolder connect(int toPort) throws IOException {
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
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        assertThrows(IOException.class, () -> connect(closed));
    }
}
