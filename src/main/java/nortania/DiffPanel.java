/*
 * Contract for a table-like diff panel: callers give it a DocumentModel, then drive focus,
 * scrolling, editability and refresh, and follow which group is current through
 * GroupChangeListener.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiffPanel extends TableModel {

    void setModel(@NotNull DocumentModel model);

    void setFocusedLine(int line);

    /** Показывает строку. */
    void scrollToLine(int line);

    /** Определяет редактируемость текста. */
    void setEditable(boolean editable);

    void refresh();

    /** Shows the comparison with these settings. */
    void update(@NotNull ComparisonSettings settings);

    TextEditor getEditor();

    void addGroupListener(GroupChangeListener listener);

    @Nullable
    Context getCurrentGroup();

    void setCurrentGroup(@Nullable Context group);
}
