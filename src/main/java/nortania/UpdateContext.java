package nortania;

import java.net.Proxy;

import org.jetbrains.annotations.NotNull;

/**
 * The preferences an update check runs with: the proxy.
 */
public final class UpdateContext {
    @NotNull
    private final ProxySettings proxySettings;

    public UpdateContext(@NotNull ProxySettings proxySettings) {
        this.proxySettings = proxySettings;
    }

    @NotNull
    public Proxy getProxy() {
        return proxySettings.toProxy();
    }
}
