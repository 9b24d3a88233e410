package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The button texts of the directory take dialog, for one direction ("Take Left to Right", say).
 */
public final class TakeLabels {

    private final String direction;

    /**
     * @param direction the direction as the buttons name it, e.g. "Left to Right".
     */
    public TakeLabels(@NotNull String direction) {
        this.direction = direction;
    }

    @NotNull
    public String getButtonText(boolean recursive) {
        return recursive ? "Take " + direction + " &Recursively" : "&Take " + direction;
    }
}
