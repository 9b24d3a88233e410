package nortania;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Further filters a file chooser offers besides its main one.
 */
public final class FileTypeGroup {

    @NotNull
    private final List<FileTypeFilter> filters;

    public FileTypeGroup(@NotNull FileTypeFilter... filters) {
        this.filters = Arrays.asList(filters);
    }

    @NotNull
    public List<FileTypeFilter> getFilters() {
        return filters;
    }
}
