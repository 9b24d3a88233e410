package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Maps a {@link SelectionRange} onto the lines of an editor's text. */
public interface LineMapper {
    /** Whether the text has no lines. */
    boolean isEmpty();

    /** The first line of the range, or null if the range is not inside the text. */
    @Nullable
    Integer getStartLine(@NotNull SelectionRange range);

    /** The line after the range's last one, or null if the range is not inside the text. */
    @Nullable
    Integer getEndLine(@NotNull SelectionRange range);

    /** Makes the range {@code length} lines long, after its lines were replaced by that many. */
    void setLength(@NotNull SelectionRange range, int length);
}
