package nortania;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the format the program shows dates in, such as the File Manager's modification dates.
 */
public interface DocumentSource {

    @NotNull
    DateFormat getDateFormat();
}
