package nortania;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A part of the program's model that keeps its settings in one YAML file of the settings directory. The file is read
 * when the part is made; while the part is disabled its changes are only kept in memory, and enabling it writes them.
 * A file that could not be read is added by name to the model's set of unreadable settings files, which the start
 * reports to the user.
 */
public abstract class SettingsPart {

    private final String fileName;
    private final ConfigSection root;

    protected SettingsPart(@NotNull Path homeDir, @NotNull String fileName, @NotNull SettingsParts registry,
                           @NotNull Set unreadableFiles) {
        this.fileName = fileName;
        this.root = ConfigSection.open(homeDir.resolve(fileName));
        this.root.setWriting(false);
        if (root.isUnreadable()) {
            unreadableFiles.add(fileName);
        }
        registry.add(this);
    }

    /**
     * Returns the root section of the part's file.
     */
    @NotNull
    protected final ConfigSection getRoot() {
        return root;
    }

    @NotNull
    public final String getFileName() {
        return fileName;
    }

    /**
     * Turns writing the part's file on or off; turning it on writes the changes made meanwhile.
     */
    public void setEnabled(boolean enabled) {
        root.setWriting(enabled);
    }
}
