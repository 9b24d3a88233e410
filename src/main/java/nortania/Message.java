package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A kind of message shown by a dialog, such as a question or a warning; its
 * text names the kind and is the default title of the dialog.
 */
public class Message {

    Message(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    public String getText() {
        return text;
    }

    @NotNull
    private final String text;
}
