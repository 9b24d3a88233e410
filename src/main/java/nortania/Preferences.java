package nortania;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * The program's preferences as its dialogs read them: the format of the dates they show, taken from the preferences
 * each time, so that a change in the Preferences shows at once.
 */
public final class Preferences {

    private final DocumentSource source;

    Preferences(@NotNull DocumentSource source) {
        this.source = source;
    }

    @NotNull
    public DateFormat getDateFormat() {
        return source.getDateFormat();
    }
}
