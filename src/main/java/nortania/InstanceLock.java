package nortania;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.nortania.SyncArguments;
import com.miratra.sc.application.ApplicationContext;
import com.miratra.sc.application.ApplicationPaths;

/**
 * One running copy of the program per settings directory: the copy that holds the lock file runs a
 * {@link CommandServer}, whose port it records beside the lock; another copy hands its request to it.
 */
public final class InstanceLock {

    private static final String LOCK_FILE = "nortania.lock";
    private static final String PORT_FILE = "command-server.port";
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    /** The lock the updater holds until it ends; referenced so that it is not released. */
    @SuppressWarnings("unused")
    private static LockFile heldLock;

    private InstanceLock() {
    }

    @NotNull
    public static Path getLockPath(@NotNull ApplicationPaths paths) {
        return paths.getSettingsDirectory().resolve(LOCK_FILE);
    }

    /**
     * Returns the lock file of the program whose settings directory is the context's home directory.
     */
    @NotNull
    public static Path resolvePath(@NotNull ApplicationContext context) {
        return context.getHomeDirectory().resolve(LOCK_FILE);
    }

    /**
     * Takes the lock of the program whose settings are in the context and keeps it while this (the updater)
     * process runs, so that the program cannot start while its files are replaced.
     *
     * @throws IllegalStateException if the program still runs (holds the lock).
     */
    public static void storeConfig(@NotNull ApplicationContext context) {
        final LockFile lock = new LockFile(resolvePath(context));
        if (!lock.tryLock(true)) {
            throw new IllegalStateException(BuildInfo.getProductName() + " is still running");
        }
        heldLock = lock;
    }

    /**
     * Starts the command server of this (the locking) copy and records its port.
     */
    @NotNull
    public static CommandServer installCommandServer(@NotNull ApplicationPaths paths,
                                                     @NotNull ProcessSettings runner) throws IOException {
        final ServerSocket socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        final CommandServer server = new CommandServer(socket);
        Files.writeString(paths.getSettingsDirectory().resolve(PORT_FILE), Integer.toString(server.getPort()),
                          StandardCharsets.UTF_8);
        runner.execute(server::serve);
        return server;
    }

    /**
     * Hands the paths of the command line to the running copy; with --wait-until-exit, waits until that copy ends.
     *
     * @return whether the running copy took the request.
     */
    public static boolean connect(@NotNull SyncArguments arguments, @NotNull ApplicationPaths paths) {
        return send(paths, "open", arguments.isWaitUntilExit(), List.of(arguments.toArray())) == Boolean.TRUE;
    }

    /**
     * Asks the running copy to give up the lock; it does so only if it has a "release" command.
     */
    public static void release(@NotNull ApplicationPaths paths) {
        send(paths, "release", false, List.of());
    }

    /**
     * Sends a request to the running copy.
     *
     * @return its answer (true for "ok"), or null if there is no running copy to reach.
     */
    @Nullable
    private static Boolean send(@NotNull ApplicationPaths paths, @NotNull String command, boolean wait,
                                @NotNull List<String> arguments) {
        final int port;
        try {
            port = Integer.parseInt(Files.readString(paths.getSettingsDirectory().resolve(PORT_FILE)).trim());
        } catch (IOException | NumberFormatException e) {
            return null;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port), CONNECT_TIMEOUT_MILLIS);
            final PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out.println(command);
            out.println(wait ? "wait" : "nowait");
            arguments.forEach(out::println);
            out.println();
            final boolean ok = "ok".equals(in.readLine());
            if (ok && wait) {
                // the running copy closes the connection when it ends
                while (in.read() >= 0) {
                    // nothing is sent
                }
            }
            return ok;
        } catch (IOException e) {
            LoggerFactory.getLogger("command-server").warn("Could not reach the running instance", e);
            return null;
        }
    }
}
