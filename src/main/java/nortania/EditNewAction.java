package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * "Edit New File": asks for a name, creates the empty file in the current directory, selects it and opens it with
 * the window's "Edit" action.
 */
public final class EditNewAction extends NewEntryAction {

    public EditNewAction(@NotNull FolderComparison comparison, @NotNull MainPage page, @NotNull FileOperations fileOps) {
        super(comparison, page, fileOps, "Edit New File", "File Name");
    }

    @Override
    protected void create(@NotNull Path path) throws IOException {
        if (Files.exists(path))
            return; // edit the existing file
        Path parent = path.getParent();
        if (parent != null)
            Files.createDirectories(parent);
        fileOps.createOutput(path, 0).close();
    }

    @Override
    protected void created(@NotNull Path path) {
        FileEntry2 entry = getContext().getCurrentDiff();
        Action edit = page.findAction(ContextMenu.EDIT);
        if (entry != null && entry.getName().equals(String.valueOf(path.getFileName())) && edit != null)
            edit.perform();
    }
}
