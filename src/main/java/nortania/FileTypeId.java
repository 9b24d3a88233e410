package nortania;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A kind of path a command line can take, written as a placeholder such as ${file} in the parameters of a command.
 */
public final class FileTypeId {

    @NotNull
    private final String name;

    @NotNull
    private final String displayName;

    /**
     * @param name the name of the placeholder, e.g. "file" for ${file}.
     * @param displayName the name shown to the user, e.g. "File".
     */
    public FileTypeId(@NotNull String name, @NotNull String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the placeholder as it is written in a command line, e.g. ${file}.
     */
    @NotNull
    public String getPlaceholder() {
        return "${" + name + "}";
    }

    /**
     * Puts the path as the value of this placeholder into the variables.
     */
    public void putPath(@NotNull String path, @NotNull Map<String, String> variables) {
        variables.put(name, path);
    }

    @Override
    public String toString() {
        return getPlaceholder();
    }
}
