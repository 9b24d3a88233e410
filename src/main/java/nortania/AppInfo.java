package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The information of the installed program.
 */
public class AppInfo implements ProductInfo {

    /** The version of the program; its settings live in a directory of this name. */
    private static final String VERSION = "4.2";

    private static final AppInfo instance = new AppInfo();

    @NotNull
    public static AppInfo getInstance() {
        return instance;
    }

    @NotNull
    public String getProductId() {
        return "nortania";
    }

    /**
     * Returns the version: the one in the JAR's manifest, else the version of these sources.
     */
    @NotNull
    public String getVersion() {
        final String version = AppInfo.class.getPackage().getImplementationVersion();
        return version != null ? version.replace("-SNAPSHOT", "") : VERSION;
    }

    /**
     * Returns the build number; a build from the sources, without one in the system property nortania.build, is 0.
     */
    public int getBuildNumber() {
        return Integer.getInteger("nortania.build", 0);
    }

    /**
     * Returns the name of this version's settings directory: its major and minor version, such as "4.2".
     */
    @NotNull
    public String getSettingsDirectoryName() {
        final String[] parts = getVersion().split("\\.");
        return parts.length >= 2 ? parts[0] + "." + parts[1] : parts[0];
    }

    /**
     * Whether an update was installed while the program ran, so that it has to be restarted: the updater leaves
     * the marker system property nortania.restartRequired.
     */
    public boolean isRestartRequired() {
        return Boolean.getBoolean("nortania.restartRequired");
    }

    /**
     * Whether this is a preview (early access) build: its version ends with "-preview" or "-eap", or the system
     * property nortania.preview is set.
     */
    public boolean isPreview() {
        final String version = getVersion().toLowerCase(java.util.Locale.ROOT);
        return version.endsWith("-preview") || version.endsWith("-eap") || Boolean.getBoolean("nortania.preview");
    }

    /**
     * Returns the update channel of the build: "preview" or "release".
     */
    @NotNull
    public String getChannel() {
        return isPreview() ? "preview" : "release";
    }
}
