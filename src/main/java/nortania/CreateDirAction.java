package nortania;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * "Create Directory": asks for a name and creates the directory (with missing parents) in the current directory.
 */
public final class CreateDirAction extends NewEntryAction {

    public CreateDirAction(@NotNull FolderComparison comparison, @NotNull MainPage page, @NotNull FileOperations fileOps) {
        super(comparison, page, fileOps, "Create Directory", "Directory Name");
    }

    @Override
    protected void create(@NotNull Path path) throws IOException {
        Path parent = path.getParent();
        if (parent != null && !java.nio.file.Files.isDirectory(parent))
            create(parent);
        fileOps.createDirectory(path);
    }
}
