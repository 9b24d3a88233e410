package nortania;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How one side of a file compare is read and written: its charset (null: detected by the File Encoding settings)
 * and the line separator of lines it gets added (null: the file's own).
 */
public final class PathOptions {
    private static final PathOptions DEFAULTS = new PathOptions(null, null);

    @Nullable
    private final Charset charset;
    @Nullable
    private final String lineSeparator;

    public PathOptions(@Nullable Charset charset, @Nullable String lineSeparator) {
        this.charset = charset;
        this.lineSeparator = lineSeparator;
    }

    /** The charset detected, the line ends kept as the file has them. */
    @NotNull
    public static PathOptions defaults() {
        return DEFAULTS;
    }

    /** Files from any platform: line ends of every kind read and kept as found (the same as {@link #defaults()}). */
    @NotNull
    public static PathOptions crossPlatform() {
        return DEFAULTS;
    }

    /**
     * Returns these options with the named charset (the File Encoding page's choice for this side) where they have
     * none; null keeps the detection.
     */
    @NotNull
    public PathOptions withDefaultCharset(@Nullable String charsetName) {
        return charset != null || charsetName == null ? this : new PathOptions(Charset.forName(charsetName), lineSeparator);
    }

    @Nullable
    public Charset getCharset() {
        return charset;
    }

    @Nullable
    public String getLineSeparator() {
        return lineSeparator;
    }

    @Override
    public String toString() {
        return "charset=" + (charset != null ? charset.name() : "detect")
               + ", lineSeparator=" + (lineSeparator != null ? lineSeparator.replace("\r", "\\r").replace("\n", "\\n") : "keep");
    }
}
