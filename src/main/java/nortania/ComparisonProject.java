package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * One directory compare: the two roots and the settings it runs with.
 */
public final class ComparisonProject {

    private final Path leftRoot;
    private final Path rightRoot;
    private final ProjectSettings settings;

    public ComparisonProject(@NotNull Path leftRoot, @NotNull Path rightRoot, boolean contentCompareEnabled) {
        this.leftRoot = leftRoot;
        this.rightRoot = rightRoot;
        this.settings = new ProjectSettings(new CompareSettings(new ContentOptions(contentCompareEnabled)));
    }

    @NotNull
    public Path getLeftRoot() {
        return leftRoot;
    }

    @NotNull
    public Path getRightRoot() {
        return rightRoot;
    }

    @NotNull
    public ProjectSettings getSettings() {
        return settings;
    }

    /** The settings of a directory compare. */
    public static final class ProjectSettings {
        private final CompareSettings compareSettings;

        ProjectSettings(@NotNull CompareSettings compareSettings) {
            this.compareSettings = compareSettings;
        }

        @NotNull
        public CompareSettings getCompareSettings() {
            return compareSettings;
        }
    }

    /** How the files of a directory compare are compared. */
    public static final class CompareSettings {
        private final ContentOptions contentOptions;

        CompareSettings(@NotNull ContentOptions contentOptions) {
            this.contentOptions = contentOptions;
        }

        @NotNull
        public ContentOptions getContentOptions() {
            return contentOptions;
        }
    }

    /** Whether the contents of modified files are compared line by line (the "Changes" counts). */
    public static final class ContentOptions {
        private volatile boolean contentCompareEnabled;

        ContentOptions(boolean contentCompareEnabled) {
            this.contentCompareEnabled = contentCompareEnabled;
        }

        public boolean isContentCompareEnabled() {
            return contentCompareEnabled;
        }

        public void setContentCompareEnabled(boolean enabled) {
            this.contentCompareEnabled = enabled;
        }
    }
}
