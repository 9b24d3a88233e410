package nortania;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.jetbrains.annotations.NotNull;

/**
 * The HTTP proxy for the program's own connections (licence server, update check), kept in the preferences;
 * without a host the connections go direct.
 */
public final class ProxySettings {

    private static final String HOST = "proxyHost";
    private static final String PORT = "proxyPort";

    private final ConfigSection section;

    public ProxySettings(@NotNull ConfigSection section) {
        this.section = section;
    }

    @NotNull
    public String getHost() {
        return section.getString(HOST, "");
    }

    public int getPort() {
        return section.getInt(PORT, 8080);
    }

    public void set(@NotNull String host, int port) {
        section.putString(HOST, host);
        section.putInt(PORT, port);
    }

    @NotNull
    public Proxy toProxy() {
        final String host = getHost();
        return host.isEmpty() ? Proxy.NO_PROXY
                              : new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, getPort()));
    }
}
