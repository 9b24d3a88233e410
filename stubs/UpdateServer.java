import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's update server (see README.md): listens on 127.0.0.1 and answers the program's update
 * requests from the files in the folder, in the program's format (one {@code key=value} a line, see
 * nortania.UpdateCheckService):
 * <ul>
 * <li>{@code latest}: the newest version, set by the try ({@code version=}, {@code build=} and any further lines,
 * e.g. {@code description=}, {@code website=}). Without it the server fails (503).</li>
 * <li>{@code notice} (optional): an answer of another kind ({@code result=survey}, {@code info}, ...) that the
 * update check gets instead of the version comparison.</li>
 * <li>any other file: downloadable under {@code /nortania/download/<name>}.</li>
 * </ul>
 * Each request is added to {@code requests.log} in the folder.
 * <p>
 * Usage: {@code java stubs/UpdateServer.java <port> <dir>}
 */
public final class UpdateServer {

    private final Path dir;

    private UpdateServer(Path dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java UpdateServer.java <port> <dir>");
            System.exit(2);
        }
        final int port = Integer.parseInt(args[0]);
        final Path dir = Path.of(args[1]);
        Files.createDirectories(dir);

        final UpdateServer updates = new UpdateServer(dir);
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", updates::handle);
        server.start();
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
        System.out.flush();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            final String path = exchange.getRequestURI().getPath();
            final Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                Files.writeString(dir.resolve("requests.log"), exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n",
                                  StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            if (path.startsWith("/nortania/download/")) {
                final Path file = dir.resolve(path.substring("/nortania/download/".length())).normalize();
                if (!file.getParent().equals(dir.normalize()) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "no such package\n");
                } else {
                    send(exchange, 200, Files.readAllBytes(file));
                }
                return;
            }
            if (path.equals("/nortania/autoupdated") || path.equals("/nortania/survey")) {
                send(exchange, 200, "");
                return;
            }
            final boolean check = path.equals("/nortania/autoupdate");
            if (!check && !path.equals("/nortania/latest") && !path.startsWith("/updates/nortania/latest-")) {
                send(exchange, 404, "unknown address\n");
                return;
            }
            final Path latestFile = dir.resolve("latest");
            if (!Files.isRegularFile(latestFile)) {
                send(exchange, 503, "no version set\n");
                return;
            }
            final String latest = Files.readString(latestFile, StandardCharsets.UTF_8);
            if (!check) {
                send(exchange, 200, latest);
                return;
            }
            final Path notice = dir.resolve("notice");
            if (Files.isRegularFile(notice)) {
                send(exchange, 200, Files.readAllBytes(notice));
                return;
            }
            final Map<String, String> newest = parseLines(latest);
            final boolean newer = compare(newest.get("version"), newest.get("build"), query.get("version"), query.get("build")) > 0;
            send(exchange, 200, (newer ? "result=version\n" : "result=none\n") + latest);
        }
    }

    /**
     * Compares two versions (dotted numbers), then the builds.
     */
    private static int compare(String version1, String build1, String version2, String build2) {
        final String[] parts1 = String.valueOf(version1).split("\\D+");
        final String[] parts2 = String.valueOf(version2).split("\\D+");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            final int result = Long.compare(number(i < parts1.length ? parts1[i] : null), number(i < parts2.length ? parts2[i] : null));
            if (result != 0) {
                return result;
            }
        }
        return Long.compare(number(build1), number(build2));
    }

    private static long number(String text) {
        try {
            return text == null || text.isBlank() ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parseLines(String text) {
        final Map<String, String> entries = new LinkedHashMap<>();
        for (String line : text.split("\n")) {
            final int equals = line.indexOf('=');
            if (equals > 0) {
                entries.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        return entries;
    }

    private static Map<String, String> parseQuery(String query) {
        final Map<String, String> entries = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    entries.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return entries;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
