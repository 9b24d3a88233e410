/*
 * Table column that shows the command string of each editor entry, read from the row object once
 * it is cast to EditorCommand.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommandColumn extends TextColumn {
    final EditorsPreferencePage owner;

    CommandColumn(EditorsPreferencePage owner, String title) {
        super(title);
        this.owner = owner;
    }

    @Nullable
    public String getCommand(@NotNull EditorCommand data) {
        return data.getCommand();
    }

    @Override
    @Nullable
    public String getValue(@NotNull Object data) {
        // A row that is not an EditorCommand fails here with a ClassCastException.
        return getCommand((EditorCommand) data);
    }
}
