package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The file-type filters the file choosers offer.
 */
public final class FileFilters {

    private FileFilters() {
    }

    @NotNull
    public static FileTypeFilter allFiles() {
        return new FileTypeFilter("All Files", "*");
    }
}
