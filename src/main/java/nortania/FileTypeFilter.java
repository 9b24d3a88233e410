package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A filter of a file chooser: a name and the pattern of the files it shows, such as "Executables" and "*.exe"
 * (several patterns separated by ';').
 */
public final class FileTypeFilter {

    @NotNull
    private final String name;

    @NotNull
    private final String pattern;

    public FileTypeFilter(@NotNull String name, @NotNull String pattern) {
        this.name = name;
        this.pattern = pattern;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getPattern() {
        return pattern;
    }
}
