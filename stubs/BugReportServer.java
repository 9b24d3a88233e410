import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's bug-report server (see README.md): listens on 127.0.0.1, keeps the body of each POST
 * in a file of its own in the folder and answers 200.
 * <p>
 * Usage: {@code java stubs/BugReportServer.java <port> <dir>}
 */
public final class BugReportServer {

    private final Path dir;
    private final AtomicInteger counter = new AtomicInteger();

    private BugReportServer(Path dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java BugReportServer.java <port> <dir>");
            System.exit(2);
        }
        final int port = Integer.parseInt(args[0]);
        final Path dir = Path.of(args[1]);
        Files.createDirectories(dir);

        final BugReportServer receiver = new BugReportServer(dir);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", receiver::handle);
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
        System.out.flush();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            final byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            final String name = counter.incrementAndGet() + "-" + fileName(exchange.getRequestURI().getPath()) + ".txt";
            final Path temp = dir.resolve("." + name + ".part");
            Files.write(temp, body);
            Files.move(temp, dir.resolve(name), StandardCopyOption.ATOMIC_MOVE);
            exchange.sendResponseHeaders(200, -1);
        }
    }

    /**
     * Returns the request path as a file name: its characters other than letters, digits, '.' and '-' become '_'.
     */
    private static String fileName(String path) {
        final String name = path.replaceAll("^/+|/+$", "").replaceAll("[^A-Za-z0-9.-]", "_");
        return name.isEmpty() ? "root" : name;
    }
}
