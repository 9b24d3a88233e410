import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's licence server (see README.md): listens on 127.0.0.1 and refuses every licence request
 * with 403 and a page that says so. No licence is ever issued.
 * <p>
 * Usage: {@code java stubs/LicenseServer.java <port>}
 */
public final class LicenseServer {

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java LicenseServer.java <port>");
            System.exit(2);
        }
        final HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", LicenseServer::refuse);
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
        System.out.flush();
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        try (exchange) {
            final byte[] page = ("<html><body><p>No licence can be requested here: this is a stand-in for the licence"
                                 + " server, and it issues none.</p></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(403, page.length);
            exchange.getResponseBody().write(page);
        }
    }
}
