/*
 * Builds and runs one 7z invocation. The executable, subcommand and -scsUTF-8 come first, callers
 * append switches and operands, and execute runs the whole list through ProcessRunner. Stdout
 * lines go to handleStdoutLine, which takes the version from the banner once and passes other
 * lines to the onLine hook that subclasses override. Stderr lines are only logged, and a non-zero
 * exit status becomes a StreamException.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import com.miratra.process.io.ProcessRunner;
import com.miratra.encoding.io.StreamException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SevenZipCommand {
    static final Logger log = LoggerFactory.getLogger("7z");

    /**
     * Holds the parsed version string, which is null until a banner line has been matched.
     */
    private final ErrorHolder version = new ErrorHolder();

    private final List arguments = new ArrayList();
    @NotNull
    private final ProcessSettings settings;

    private Cancellation cancellation;

    public SevenZipCommand(
            @NotNull String executable, @NotNull String command, @NotNull ProcessSettings settings) {
        if (executable == null) throwNullArgument(0);
        if (command == null) throwNullArgument(1);
        if (settings == null) throwNullArgument(2);
        this.settings = settings;

        arguments.add(executable);
        arguments.add(command);
        // -scsUTF-8 makes 7z read list files as UTF-8.
        arguments.add("-scsUTF-8");
    }

    public final void addArgument(String argument) {
        arguments.add(argument);
    }

    public void setCancellation(@NotNull Cancellation cancellation) {
        if (cancellation == null) throwNullArgument(3);
        this.cancellation = cancellation;
    }

    public final void execute()
            throws StreamException {
        StdoutHandler stdoutHandler = new StdoutHandler(this);
        StderrHandler stderrHandler = new StderrHandler(this);
        ProcessRunner process = new ProcessRunner(arguments, settings);

        process.setStdoutHandler(stdoutHandler);
        process.setStderrHandler(stderrHandler);

        // Cancellation is optional; when it is set, ProcessRunner is given a check backed by it.
        if (cancellation != null) process.setCancelCheck(() -> cancellation.isCancelled());

        int status = process.execute();
        if (status != 0)
            throw new StreamException("The 7z executable returned " + status + " instead of the expected 0");
    }

    protected void handleStdoutLine(String line) {
        log.debug(line);

        if (version.get() == null) {
            String startCode = "7-Zip ";
            if (line.startsWith(startCode)) {
                int endIndex = line.indexOf(" Copyright (c) 1999-20");
                if (endIndex > 0) {
                    String versionStr = line.substring(startCode.length(), endIndex).trim();
                    int spaceIndex = versionStr.indexOf(' ');
                    if (spaceIndex > 0) {
                        versionStr = versionStr.substring(0, spaceIndex);
                    }
                    version.set(versionStr);
                    log.info("7z version: " + versionStr);
                }

                return;
            }
        }

        onLine(line);
    }

    protected void onLine(String line) {
    }

    public final boolean isVersionAtLeast920() {
        // A missing version falls back to "9" before it is compared with "9.20".
        String versionString = (String) Defaults.orDefault(getVersion(), "9");
        return VersionComparator.compare(versionString, "9.20") >= 0;
    }

    @Nullable
    private String getVersion() {
        return (String) version.get();
    }

    private static void throwNullArgument(int index) {
        String str = String.format(
                "Argument %s for @NotNull parameter must not be null",
                "" +
                        ((index == 1)
                                ? "1"
                                : (index == 2) ? "2" : "0"));
        throw new IllegalArgumentException(str);
    }
}
