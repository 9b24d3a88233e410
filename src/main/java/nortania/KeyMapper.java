package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The document model of the SFTP profiles' list: the profile of each line.
 */
public interface KeyMapper extends DocumentModel {

    @NotNull
    SftpProfile getProfile(int line);
}
