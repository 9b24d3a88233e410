package nortania;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The positions of the {@link SourceKey}s (caret and the like) in one view of the compare. */
public final class Resolver {
    @NotNull
    final List<SourceKey> keys;
    private final Map<SourceKey, Location> locations = new HashMap<>();

    public Resolver(@NotNull List keys) {
        this.keys = keys;
    }

    @Nullable
    public Location resolve(@NotNull SourceKey key) {
        return locations.get(key);
    }

    /** Puts the key at the given place and returns the place. */
    @NotNull
    public Location resolve(@NotNull SourceKey key, int index, int line, int count) {
        Location location = new Location(index, line, count);
        locations.put(key, location);
        return location;
    }
}
