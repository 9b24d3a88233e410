package nortania;

import org.jetbrains.annotations.NotNull;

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
}
