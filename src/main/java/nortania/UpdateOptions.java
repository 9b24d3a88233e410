/*
 * Holds the settings of one update check and serves them as an UpdateService: a fixed timeout, the
 * executor, and a proxy looked up per address through the context function. The preview flag is
 * read from its source on each call, so a change there shows up without rebuilding the options.
 */
package nortania;

import java.net.Proxy;
import java.net.URL;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The update check's configuration: the licence id, the installation, the preview opt-in, the crash-footprint
 * opt-in, the preferences per address, and the executor.
 */
public final class UpdateOptions implements UpdateService {
    /**
     * Connect and read timeout in milliseconds, 20 seconds, returned for every check made with
     * these options.
     */
    private static final int TIMEOUT_MILLIS = 20000;

    @Nullable
    private final String licenseId;
    @NotNull
    private final AppInfo appInfo;
    @NotNull
    private final ColorScheme previewOptIn;
    @NotNull
    private final FormListener bugReporting;
    @NotNull
    private final Function<URL, UpdateContext> contexts;
    @NotNull
    private final ProcessSettings executor;

    /**
     * Stores the arguments as given with no checks; only licenseId may be null.
     */
    public UpdateOptions(@Nullable String licenseId, @NotNull AppInfo appInfo, @NotNull ColorScheme previewOptIn,
                         @NotNull FormListener bugReporting, @NotNull Function<URL, UpdateContext> contexts,
                         @NotNull ProcessSettings executor) {
        this.licenseId = licenseId;
        this.appInfo = appInfo;
        this.previewOptIn = previewOptIn;
        this.bugReporting = bugReporting;
        this.contexts = contexts;
        this.executor = executor;
    }

    @Nullable
    public String getLicenseId() {
        return licenseId;
    }

    @NotNull
    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Returns whether the user wants preview builds too.
     */
    public boolean isPreviewEnabled() {
        // Not cached: the opt-in is asked again on each call.
        return previewOptIn.isEnabled();
    }

    @Override
    @NotNull
    public ProcessSettings getExecutor() {
        return executor;
    }

    @Override
    public int getConnectionSettings() {
        return TIMEOUT_MILLIS;
    }

    @Override
    @NotNull
    public Proxy getProxy(@Nullable URL url) {
        // A null address is passed on to the function as is, so the function must then give the
        // update server's context.
        return contexts.apply(url).getProxy();
    }
}
