package nortania;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The File Manager's state, kept in state.yml: the panes' directories, the recent paths, the SFTP profiles (section
 * "fileManager"), the size of the directory cache, and the program's temporary files.
 */
public final class ContentSettings extends SettingsPart implements LocalFiles, FileSystem {

    private static final String FILE_NAME = "state.yml";
    private static final String CACHE_LIMIT = "directoryCacheLimit";
    private static final int DEFAULT_CACHE_LIMIT = 20;

    private final SessionSettings sessionSettings;
    private final TempFileManager tempFileManager = new TempFileManager();

    private ContentSettings(@NotNull Path homeDir, @NotNull SettingsParts registry, @NotNull Set unreadableFiles) {
        super(homeDir, FILE_NAME, registry, unreadableFiles);
        this.sessionSettings = new SessionSettings(getRoot().getSection("fileManager"));
    }

    @NotNull
    public static ContentSettings create(@NotNull Path homeDir, @NotNull SettingsParts registry,
                                         @NotNull Set unreadableFiles) {
        return new ContentSettings(homeDir, registry, unreadableFiles);
    }

    @NotNull
    public SessionSettings getSessionSettings() {
        return sessionSettings;
    }

    /**
     * Returns how many directory listings the File Manager keeps.
     */
    public int getCacheLimit() {
        return Math.max(1, getRoot().getInt(CACHE_LIMIT, DEFAULT_CACHE_LIMIT));
    }

    @NotNull
    public LocalFiles getLocalFiles() {
        return this;
    }

    @NotNull
    public FileSystem getFileSystem() {
        return this;
    }

    @NotNull
    public TempFileManager getTempFileManager() {
        return tempFileManager;
    }

    /**
     * The SFTP profiles' list as a text: one line a profile ({@link AppServices#getProfiles()}).
     */
    public interface TextModel {
        @NotNull
        Document getDocument();
    }

    public interface Document {
        @NotNull
        Lines getLines();
    }

    public interface Lines {
        int getCount();
    }

    public interface Mapping {
        @NotNull
        KeyMapper getMapper();
    }

    @NotNull
    public TextModel getTextModel() {
        return () -> () -> () -> sessionSettings.getSftpProfiles().getProfileList().size();
    }

    @NotNull
    public Mapping getMapping() {
        return () -> line -> (SftpProfile) sessionSettings.getSftpProfiles().getProfileList().get(line);
    }
}
