package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An editor of a compare or merge that lines can be taken from or into ({@link SelectionSync}). */
public interface EditorView {
    /** How the editor takes lines. */
    interface Settings {
        /** {@link Granularity#NONE}: the editor takes none. */
        @NotNull
        Granularity getGranularity();
    }

    boolean isEditable();

    @NotNull
    Settings getSettings();

    /** Whether taking lines into this editor is on. */
    boolean isSyncEnabled();

    @NotNull
    LineMapper getLineMapper();

    /** The change after the range's start, or null if there is none. */
    @Nullable
    SelectionRange findNextChange(@NotNull SelectionRange range);

    /** Puts the caret on the range and shows it. */
    void select(@NotNull SelectionRange range);

    void focus();

    /** The lines [from, to), with their line ends. */
    @NotNull
    String[] getLines(int from, int to);

    /** Replaces the lines [from, to) by the given ones. */
    void replaceLines(int from, int to, @NotNull String[] lines);
}
