package nortania;

import org.jetbrains.annotations.NotNull;

/** The text of a view, line by line. */
public interface EditorText {
    /** The line's text, with its line end if it has one. */
    @NotNull
    String getLineContent(int line);
}
