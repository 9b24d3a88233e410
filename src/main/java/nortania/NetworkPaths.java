package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells network paths from local ones.
 */
final class NetworkPaths {

    private NetworkPaths() {
    }

    /**
     * Return whether the path is on a network share: a UNC path (\\server\share\...) on Windows.
     */
    static boolean isNetworkPath(@NotNull Path path) {
        String text = path.toString();
        return text.startsWith("\\\\") || text.startsWith("//");
    }
}
