import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's update server (see README.md): listens on 127.0.0.1 and answers the program's update
 * requests from the files in the folder, in the update server's answer format ({@code key=value} lines, see the
 * program's UpdateCheckService):
 * <ul>
 * <li>{@code latest.properties}: the newest version the server knows ({@code version}, {@code build}, and
 * optionally {@code description}, {@code website}, {@code info}). An update check ({@code /nortania/autoupdate})
 * gets {@code result=version} with these lines when its {@code build} is older, else {@code result=none}; a file
 * with a {@code result} line of its own ({@code info}, {@code survey}, {@code major}, {@code problem},
 * {@code upgrade-required}) is answered as it is. The latest-build checks ({@code /updates/nortania/latest-*},
 * {@code /nortania/latest}) get its lines. Without the file these requests get 404, which the program reports as
 * a failed check.</li>
 * <li>any other file is served under its path, e.g. {@code nortania/changelog.txt} or
 * {@code nortania/download/nortania-update-4.3-linux.zip}; a missing one gets 404.</li>
 * </ul>
 * The download confirmations ({@code /nortania/autoupdated}) and survey answers ({@code /nortania/survey}) get an
 * empty 200 answer. Every request is appended to {@code requests.log} in the folder.
 * <p>
 * Usage: {@code java stubs/UpdateServer.java <port> <dir>}
 */
public final class UpdateServer {

    private static final String LATEST = "latest.properties";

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
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            if (path.equals("/nortania/autoupdate")) {
                answerCheck(exchange, query);
            } else if (path.startsWith("/updates/nortania/latest-") || path.equals("/nortania/latest")) {
                final Map<String, String> latest = readLatest();
                send(exchange, latest == null ? null : format(latest));
            } else if (path.equals("/nortania/autoupdated") || path.equals("/nortania/survey")) {
                send(exchange, "");
            } else {
                send(exchange, serve(path));
            }
        }
    }

    /**
     * Answers an update check: the newer version of latest.properties, or "none" for a build that is not older.
     */
    private void answerCheck(HttpExchange exchange, Map<String, String> query) throws IOException {
        final Map<String, String> latest = readLatest();
        if (latest == null) {
            send(exchange, (byte[]) null);
            return;
        }
        if (latest.containsKey("result")) {
            send(exchange, format(latest));
            return;
        }
        final Map<String, String> answer = new LinkedHashMap<>();
        if (parseInt(latest.get("build")) > parseInt(query.get("build"))) {
            answer.put("result", "version");
            answer.putAll(latest);
        } else {
            answer.put("result", "none");
        }
        send(exchange, format(answer));
    }

    /**
     * Returns the lines of latest.properties in their order, or null if there is no such file.
     */
    private Map<String, String> readLatest() throws IOException {
        final Path file = dir.resolve(LATEST);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        final Map<String, String> entries = new LinkedHashMap<>();
        final List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (String line : lines) {
            final int equals = line.indexOf('=');
            if (equals > 0 && !line.startsWith("#")) {
                entries.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        return entries;
    }

    /**
     * Returns the content of the folder's file at the request path, or null if there is none.
     */
    private byte[] serve(String path) throws IOException {
        final Path file = dir.resolve(path.replaceAll("^/+", "")).normalize();
        if (!file.startsWith(dir.normalize()) || !Files.isRegularFile(file)) {
            return null;
        }
        return Files.readAllBytes(file);
    }

    private static String format(Map<String, String> entries) {
        final StringBuilder text = new StringBuilder();
        entries.forEach((key, value) -> text.append(key).append('=').append(value).append('\n'));
        return text.toString();
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        send(exchange, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private synchronized void log(String line) throws IOException {
        Files.writeString(dir.resolve("requests.log"), line + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        final Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            final int equals = pair.indexOf('=');
            final String name = equals >= 0 ? pair.substring(0, equals) : pair;
            final String value = equals >= 0 ? pair.substring(equals + 1) : "";
            query.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static int parseInt(String value) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
