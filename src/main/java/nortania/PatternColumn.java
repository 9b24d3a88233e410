package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table column that shows the file-name pattern of each editor entry, read from the row after it
 * is cast to EditorCommand.
 */
class PatternColumn extends TextColumn {
    final EditorsPreferencePage owner;

    PatternColumn(EditorsPreferencePage owner, String title) {
        super(title);
        this.owner = owner;
    }

    @Nullable
    public String getPattern(@NotNull EditorCommand data) {
        return data.getPattern();
    }

    @Override
    @Nullable
    public String getValue(@NotNull Object data) {
        // A row that is not an EditorCommand fails here with a ClassCastException.
        return getPattern((EditorCommand) data);
    }
}
