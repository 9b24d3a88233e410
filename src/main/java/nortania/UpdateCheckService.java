package nortania;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the update checks: asks the update server (see {@link UpdateRequest}) and tells the {@link UpdateCheckListener}
 * what it answered.
 * <p>
 * The answer's "result" says what it is: "none" (no newer build), "version" (build, version, description, website),
 * "major" (key, message, description, outcome, website), "info" (id, message, website, details), "survey" (id, message,
 * text, choices separated by "|"), "upgrade-required" (version, info, build) or "problem" (fetch: a
 * {@link FetchResult} name, message, details).
 */
public final class UpdateCheckService {
    private static final Logger log = LoggerFactory.getLogger("sc.updateCheck");
    /** The time between two automatic checks. */
    private static final long CHECK_INTERVAL_MILLIS = 8L * 60 * 60 * 1000;

    @NotNull
    private final UpdateCheckListener listener;
    @NotNull
    private final UpdateRequest request;
    private final boolean silent;
    @NotNull
    private final UpdateOptions options;
    @NotNull
    private final ProcessSettings executor;
    @NotNull
    private final String latestUrl;
    /** When the last automatic check ran, in System.currentTimeMillis(). */
    private volatile long lastCheck;

    public UpdateCheckService(@NotNull UpdateCheckListener listener, @NotNull UpdateRequest request, boolean silent,
                              @NotNull UpdateOptions options, @NotNull ProcessSettings executor, @NotNull String latestUrl) {
        this.listener = listener;
        this.request = request;
        this.silent = silent;
        this.options = options;
        this.executor = executor;
        this.latestUrl = latestUrl;
    }

    @NotNull
    public UpdateOptions getConfiguration() {
        return options;
    }

    /**
     * Checks for a newer preview build of the channel, if the user wants previews.
     */
    public void check(boolean preview, @NotNull UpdateContext context) {
        if (!preview || silent || !listener.isEnabled()) {
            return;
        }
        executor.execute(() -> checkLatest(new UpdateCheckContext(false)));
    }

    /**
     * Runs the check for the latest build of the channel that the user asked for (Help menu); says so too when there
     * is no newer build.
     */
    public void runLatest(@NotNull UpdateContext context, @NotNull PanelContext panel) {
        executor.execute(() -> {
            if (checkLatest(new UpdateCheckContext(true))) {
                AppContext2.runLater(() -> MessageDialogs.showInfo(null, "Check for Latest Build",
                        "You are using the latest build of " + BuildInfo.getProductName() + ".", null, true, panel));
            }
        });
    }

    /**
     * @return whether the installed build is the latest of the channel
     */
    private boolean checkLatest(@NotNull UpdateCheckContext checkContext) {
        Map<String, String> answer;
        try {
            answer = request.fetch(options, new URL(latestUrl));
        } catch (IOException e) {
            log.warn("Latest build check failed: " + e.getMessage());
            notifyFailure(latestUrl, e);
            return false;
        }
        int build = parseInt(answer.get("build"));
        if (build <= options.getAppInfo().getBuildNumber()) {
            return true;
        }
        String version = answer.getOrDefault("version", options.getAppInfo().getVersion());
        String info = answer.getOrDefault("info", "");
        AppContext2.runLater(() -> listener.notifyVersionAvailable(build, describe(version, build), answer.get("description"), answer.get("website"),
                                        () -> options.getExecutor().execute(() -> download(version, info, build)),
                                        checkContext));
        return false;
    }

    /**
     * Runs the automatic check on the executor, unless the last one (or a status report's) ran less than 8 hours ago.
     */
    public void check(@NotNull ProcessSettings executor, @NotNull UpdateContext context) {
        long now = System.currentTimeMillis();
        if (silent || !listener.isEnabled() || now - lastCheck < CHECK_INTERVAL_MILLIS) {
            return;
        }
        lastCheck = now;
        executor.execute(() -> runCheck(request.getVerb(), Collections.emptyMap(), new UpdateCheckContext(false)));
    }

    /**
     * Runs a check the user asked for (Help menu); says so too when there is no newer version.
     */
    public void run(@NotNull UpdateContext context, @NotNull PanelContext panel) {
        executor.execute(() -> {
            if (runCheck(request.getVerb(), Collections.emptyMap(), new UpdateCheckContext(true))) {
                AppContext2.runLater(() -> MessageDialogs.showInfo(null, "Check for New Version",
                        "You are using the latest version of " + BuildInfo.getProductName() + ".", null, true, panel));
            }
        });
    }

    /**
     * Puts whether the user takes preview builds into the status report.
     */
    public void addPreviewStatus(boolean preview, @NotNull ReportSection section) {
        section.put("preview", preview ? "on" : "off");
    }

    /**
     * Sends the status report with the entries on the executor; the server's answer is handled as a check's, unless
     * a check ran less than 8 hours ago.
     */
    public void addStatus(@NotNull ProcessSettings executor, @NotNull ReportSection section, @NotNull Map<String, String> entries) {
        if (silent || !listener.isEnabled()) {
            return;
        }
        entries.forEach(section::put);
        Map<String, String> report = new LinkedHashMap<>(section.getEntries());
        report.put("report", section.getName());
        long now = System.currentTimeMillis();
        if (now - lastCheck < CHECK_INTERVAL_MILLIS) {
            executor.execute(() -> {
                try {
                    request.send(options, "status", report);
                } catch (IOException e) {
                    log.warn("Status report failed: " + e.getMessage());
                }
            });
            return;
        }
        lastCheck = now;
        executor.execute(() -> runCheck("status", report, new UpdateCheckContext(false)));
    }

    /**
     * @return whether the server answered that there is no newer version
     */
    private boolean runCheck(@NotNull String verb, @NotNull Map<String, String> extra, @NotNull UpdateCheckContext context) {
        Map<String, String> answer;
        try {
            answer = request.send(options, verb, extra);
        } catch (IOException e) {
            log.warn("Update check failed: " + e.getMessage());
            notifyFailure(request.getUrl().toString(), e);
            return false;
        }
        String result = answer.getOrDefault("result", "none");
        String version = answer.getOrDefault("version", options.getAppInfo().getVersion());
        switch (result) {
            case "version": {
                int build = parseInt(answer.get("build"));
                String info = answer.getOrDefault("info", "");
                AppContext2.runLater(() -> listener.notifyVersionAvailable(build, describe(version, build), answer.get("description"), answer.get("website"),
                                                () -> options.getExecutor().execute(() -> download(version, info, build)),
                                                context));
                return false;
            }
            case "major":
                AppContext2.runLater(() -> listener.notifyMajorUpdate(answer.getOrDefault("key", ""), answer.getOrDefault("message", ""),
                                           answer.getOrDefault("description", ""), answer.getOrDefault("outcome", ""),
                                           answer.get("website"), context));
                return false;
            case "info":
                AppContext2.runLater(() -> listener.notifyInfo(answer.getOrDefault("id", ""), answer.getOrDefault("message", ""),
                                    answer.getOrDefault("website", ""), answer.get("details"), context));
                return false;
            case "survey":
                Survey survey = new Survey(answer.getOrDefault("id", ""), answer.getOrDefault("message", ""),
                                           answer.getOrDefault("text", ""),
                                           Arrays.asList(answer.getOrDefault("choices", "").split("\\|")));
                AppContext2.runLater(() -> listener.notifySurvey(survey, context));
                return false;
            case "upgrade-required":
                listener.notifyVersionUpgradeRequired(version, answer.getOrDefault("info", ""), parseInt(answer.get("build")));
                return false;
            case "problem":
                listener.notifyFetchProblem(parseFetchResult(answer.get("fetch")),
                                            answer.getOrDefault("message", "The update server reported a problem."),
                                            answer.getOrDefault("details", ""));
                return false;
            default:
                return true;
        }
    }

    /**
     * Downloads the update package of the build ("Download Now") and tells the listener when it starts, and when it
     * is there or could not be had.
     */
    private void download(@NotNull String version, @NotNull String info, int build) {
        listener.notifyDownloadStarted(version, build);
        try {
            UpdateChecker2.fetch(UpdateUrls.getDefault(), version, build, ProgressMonitor.SILENT);
        } catch (UpdateException e) {
            log.warn("Update download failed: " + e.getMessage());
            listener.notifyFetchProblem(FetchResult.FETCH_FAILED, e.getMessage(), e.getDetails() != null ? e.getDetails() : "");
            return;
        }
        listener.downloadUpdate(version, info, build, false);
    }

    /**
     * Returns the message that the version (the build of the installed version) is available.
     */
    @NotNull
    private String describe(@NotNull String version, int build) {
        return BuildInfo.getProductName() + " " + version
               + (version.equals(options.getAppInfo().getVersion()) ? " (build " + build + ")" : "") + " is available.";
    }

    /**
     * Tells the listener that the update server at the address could not be asked.
     */
    private void notifyFailure(@NotNull String address, @NotNull IOException e) {
        String server;
        try {
            server = new URL(address).getAuthority();
        } catch (IOException ignored) {
            server = address;
        }
        listener.notifyFetchProblem(FetchResult.FETCH_FAILED, "Could not check for a new version of " + BuildInfo.getProductName() + ".",
                                    "The update server " + server + " could not be asked: "
                                    + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()));
    }

    private static int parseInt(@Nullable String value) {
        try {
            return value != null ? Integer.parseInt(value.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @NotNull
    private static FetchResult parseFetchResult(@Nullable String name) {
        for (FetchResult result : FetchResult.values()) {
            if (result.name().equalsIgnoreCase(name)) {
                return result;
            }
        }
        return FetchResult.FETCH_FAILED;
    }
}
