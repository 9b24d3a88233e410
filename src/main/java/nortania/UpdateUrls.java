package nortania;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * The addresses of the update server for a product of a vendor (BuildInfo.getVersion() and getPlatform() hold the
 * product's id and vendor), and where its update package is kept: the server is the vendor's unless the Config
 * setting "updateServerUrl" names another (read like "licenseServerUrl").
 */
public final class UpdateUrls {
    /** The vendor's server, the default. */
    static final String VENDOR_SERVER = "http://www.vendor.example/";

    @NotNull
    private final String product;
    @NotNull
    private final String vendor;

    private UpdateUrls(@NotNull String product, @NotNull String vendor) {
        this.product = product;
        this.vendor = vendor;
    }

    @NotNull
    public static UpdateUrls build(@NotNull String product, @NotNull String vendor) {
        return new UpdateUrls(product, vendor);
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

    /**
     * Returns the file name of the update package.
     */
    @NotNull
    public String getPackageName() {
        return product.toLowerCase(java.util.Locale.ROOT) + "-update.zip";
    }

    /**
     * Returns the address the update package of the build is downloaded from.
     */
    @NotNull
    public String getPackageUrl(int build) {
        return getServer() + "nortania/download/" + getPackageName() + "?build=" + build + "&vendor=" + vendor;
    }

    /**
     * Returns the local file the update package is downloaded to, in the system's temporary directory.
     */
    @NotNull
    Path getPackageFile() {
        return Paths.get(System.getProperty("java.io.tmpdir"), getPackageName());
    }
}
