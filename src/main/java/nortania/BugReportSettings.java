package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Where and how bug reports and crash footprints are sent.
 */
public interface BugReportSettings {

    /**
     * Returns the URL the bug statistics are posted to.
     */
    @NotNull
    String getBugStatusUrl();

    /**
     * Returns the URL the crash footprints are posted to.
     */
    @NotNull
    String getCrashTraceUrl();

    /**
     * Returns the information of the product the reports are about.
     */
    @NotNull
    ProductInfo getProductInfo();

    /**
     * Returns the runner of the background tasks that send the reports.
     */
    @NotNull
    ProcessSettings getTaskRunner();

    /**
     * Returns whether the program must not connect to the network, so that nothing is sent.
     */
    boolean isOfflineMode();
}
