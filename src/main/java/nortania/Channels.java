package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the program's own connections to the update server.
 */
public final class Channels {

    private Channels() {
    }

    /**
     * Opens the address and returns the answer's body.
     *
     * @param timeout the connect and read timeout in milliseconds
     * @throws IOException if it cannot be reached or answers with an HTTP error
     */
    @NotNull
    public static InputStream openConnection(@NotNull URL url, int timeout, @NotNull Proxy proxy) throws IOException {
        URLConnection connection = url.openConnection(proxy);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setRequestProperty("User-Agent", BuildInfo.getProductName() + "/" + AppInfo.getInstance().getVersion());
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            int code = http.getResponseCode();
            if (code >= 400) {
                http.disconnect();
                throw new IOException("The server answered " + code + ".");
            }
        }
        return connection.getInputStream();
    }
}
