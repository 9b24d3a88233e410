package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The options a directory compare started from the command line or the File Manager runs with, kept in the
 * preferences: the id of the saved options set, or none for the default options.
 */
public final class DirectoryCompareOptions {
    private static final String ID = "id";

    @NotNull
    private final ConfigSection section;

    public DirectoryCompareOptions(@NotNull ConfigSection section) {
        this.section = section;
    }

    /**
     * Returns the id of the options set, or null for the default options.
     */
    @Nullable
    public String getId() {
        return section.getString(ID, null);
    }
}
