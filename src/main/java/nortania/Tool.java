package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An external tool as the rows of the "Tools" preferences table hold it: a {@link ToolEntry} its edit dialog
 * changes in place ({@link ToolEntry#update}); a tool added in the dialog starts empty.
 */
final class Tool extends ToolEntry {

    Tool() {
        this("", "", new ResolvedCommand(), null);
    }

    Tool(@NotNull String name, @NotNull String filePattern, @NotNull ResolvedCommand command,
         @Nullable String workingDirectory) {
        super(name, filePattern, command, workingDirectory);
    }
}
