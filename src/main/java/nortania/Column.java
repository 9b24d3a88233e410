package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A table column to sort by, with its direction.
 */
public final class Column {
    private final String name;
    private final boolean descending;

    public Column(@NotNull String name, boolean descending) {
        this.name = name;
        this.descending = descending;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public boolean isDescending() {
        return descending;
    }
}
