package nortania;

import java.net.Proxy;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the update check reaches the update server and where it runs its work.
 */
public interface UpdateService {

    @NotNull
    ProcessSettings getExecutor();

    /**
     * Returns the connect and read timeout in milliseconds.
     */
    int getConnectionSettings();

    /**
     * Returns the proxy for the address, or for the update server if null.
     */
    @NotNull
    Proxy getProxy(@Nullable URL url);
}
