package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column with a title that shows a text for each row's element; it joins its table through
 * {@link ColumnTable#addColumn}.
 */
public abstract class TextColumn<T> extends TableColumn {

    protected TextColumn(@NotNull String title) {
        super(title);
    }

    /**
     * The text of the element's cell, or null for an empty cell.
     */
    @Nullable
    public abstract String getValue(@NotNull T element);

    @Override
    @SuppressWarnings("unchecked")
    protected void writeCell(@NotNull Object element, @NotNull CellWriter writer) {
        final String text = getValue((T) element);
        if (text != null) {
            writer.write(text);
        }
    }
}
