package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The key of a text style: the name of its colour in the theme's color
 * registry, such as "info" or "recentPath.other".
 */
public final class MessageKey {

    public MessageKey(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    private final String key;
}
