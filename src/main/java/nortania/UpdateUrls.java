package nortania;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * The addresses of the update server for one version and platform: the server is the vendor's unless the Config
 * setting "updateServerUrl" names another (read like "licenseServerUrl").
 */
public final class UpdateUrls {
    /** The vendor's server, the default. */
    static final String VENDOR_SERVER = "http://www.vendor.example/";

    @NotNull
    private final String version;
    @NotNull
    private final String platform;

    private UpdateUrls(@NotNull String version, @NotNull String platform) {
        this.version = version;
        this.platform = platform;
    }

    @NotNull
    public static UpdateUrls build(@NotNull String version, @NotNull String platform) {
        return new UpdateUrls(version, platform);
    }

    /**
     * Returns the addresses for the running installation.
     */
    @NotNull
    public static UpdateUrls getDefault() {
        return build(BuildInfo.getVersion(), BuildInfo.getPlatform());
    }

    /**
     * Returns the update server's address, ending with a slash.
     */
    @NotNull
    public static String getServer() {
        String server = Config.getString("updateServerUrl", VENDOR_SERVER);
        return server.endsWith("/") ? server : server + "/";
    }

    @NotNull
    public String getVersion() {
        return version;
    }

    /**
     * Returns the file name of the update package.
     */
    @NotNull
    public String getPackageName() {
        return "nortania-update-" + version + "-" + platform + ".zip";
    }

    /**
     * Returns the address the update package is downloaded from.
     */
    @NotNull
    public String getPackageUrl() {
        return getServer() + "nortania/download/" + getPackageName();
    }

    /**
     * Returns the local file the update package is downloaded to, in the system's temporary directory.
     */
    @NotNull
    Path getPackageFile() {
        return Paths.get(System.getProperty("java.io.tmpdir"), getPackageName());
    }
}
