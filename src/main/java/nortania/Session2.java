package nortania;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * The services the File Manager's windows share: file changes, archives, the clipboard and a temporary directory.
 * {@link ViewContext} is the one implementation.
 */
public interface Session2 {

    @NotNull
    FileOperations getFileOperations();

    /**
     * @return opens archive files as folders
     */
    @NotNull
    ArchiveOpener getArchiveOpener();

    @NotNull
    CutCopyManager getCutCopyManager();

    /**
     * @return the temporary directory for files taken out of archives and SFTP folders; made on the first call
     */
    @NotNull
    Supplier<Path> getPathSupplier();
}
