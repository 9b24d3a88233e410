package nortania;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The services the File Manager's windows share: file changes, archives, the clipboard, a temporary directory, the
 * background executor, the program and the theme.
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

    /**
     * @return the window the File Manager's windows belong to, or null
     */
    @Nullable
    Shell getParentShell();

    /**
     * @return the executor of the background work
     */
    @NotNull
    FileInfo getFileInfo();

    /**
     * @return the program: its dialogs and commands, and the actions of the viewer windows
     */
    @NotNull
    ViewContext.Host getApplication();

    /**
     * @return the context the actions of the windows run in
     */
    @NotNull
    ActionContext getActionContext();

    /**
     * @return the theme: the fonts of the text views
     */
    @NotNull
    Theme getTheme();
}
