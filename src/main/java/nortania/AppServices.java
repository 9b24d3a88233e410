package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Implementations supply every getter except getTaskRunner and getTrash, whose defaults return
 * shared static instances that implementations may override.
 */
public interface AppServices {

    @NotNull
    LocalFiles getLocalFiles();

    @NotNull
    FileSystem getFileSystem();

    @NotNull
    AppSettings getSynchronizer();

    @NotNull
    SessionSettings getSettings();

    @NotNull
    LineProvider getProfiles();

    /**
     * @return where the File Manager's windows keep their dialog sizes and last values; it gives their display
     */
    @NotNull
    Storage getStorage();

    /**
     * @return shows the help topics of the File Manager's dialogs
     */
    @NotNull
    default HelpRegistry getTaskRunner() {
        return HelpRegistry.ONLINE;
    }

    /**
     * @return the desktop's trash, where "Move To Trash" puts the deleted files
     */
    @NotNull
    default Trash getTrash() {
        return DesktopTrash.INSTANCE;
    }
}
