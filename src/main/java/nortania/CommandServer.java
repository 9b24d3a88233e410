package nortania;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The server through which a second copy of the program hands its request to the running one, on this machine's
 * loopback. A request is: the command's name, "wait" or "nowait", the arguments, each on a line, then an empty line.
 * The answer is "ok", "failed" or "unknown". After a "wait" request the connection stays open until this program
 * ends, so that the client can wait for that.
 */
public final class CommandServer {

    /**
     * A command the running program carries out for another copy.
     */
    public interface Command {

        @NotNull
        String getName();

        /**
         * Carries out the command; called on the server's thread.
         *
         * @return whether it succeeded.
         */
        boolean execute(@NotNull List<String> arguments);
    }

    private final ServerSocket serverSocket;
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final List<Socket> waitingClients = new ArrayList<>();
    private final Logger logger = LoggerFactory.getLogger("command-server");

    CommandServer(@NotNull ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void addCommand(@NotNull Command command) {
        commands.put(command.getName(), command);
    }

    /**
     * Answers the requests, one after the other, until the server socket is closed.
     */
    void serve() {
        while (!serverSocket.isClosed()) {
            try {
                handle(serverSocket.accept());
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    logger.error(e);
                }
            }
        }
    }

    private void handle(@NotNull Socket socket) throws IOException {
        boolean keepOpen = false;
        try {
            final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            final PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            final String name = in.readLine();
            final boolean wait = "wait".equals(in.readLine());
            final List<String> arguments = new ArrayList<>();
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                arguments.add(line);
            }
            final Command command = name != null ? commands.get(name) : null;
            if (command == null) {
                out.println("unknown");
                return;
            }
            boolean ok;
            try {
                ok = command.execute(arguments);
            } catch (RuntimeException e) {
                logger.error("Command " + name + " failed", e);
                ok = false;
            }
            out.println(ok ? "ok" : "failed");
            if (ok && wait) {
                synchronized (waitingClients) {
                    waitingClients.add(socket);
                }
                keepOpen = true;
            }
        } finally {
            if (!keepOpen) {
                socket.close();
            }
        }
    }
}
