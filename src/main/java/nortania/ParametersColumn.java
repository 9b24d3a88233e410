package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Table column that shows the parameters string of each editor entry, read from the row after it
 * is cast to EditorCommand.
 */
class ParametersColumn extends TextColumn {
    final EditorsPreferencePage owner;

    ParametersColumn(EditorsPreferencePage owner, String title) {
        super(title);
        this.owner = owner;
    }

    @Nullable
    public String getParameters(@NotNull EditorCommand data) {
        return data.getParameters();
    }

    @Override
    @Nullable
    public String getValue(@NotNull Object data) {
        // A row that is not an EditorCommand fails here with a ClassCastException.
        return getParameters((EditorCommand) data);
    }
}
