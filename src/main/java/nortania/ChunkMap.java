package nortania;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Line -> the change ranges on it: one range, or a list when several touch the line. */
public final class ChunkMap {
    private final Map<Integer, Object> map = new HashMap<>();

    private ChunkMap() {
    }

    @NotNull
    public static ChunkMap create() {
        return new ChunkMap();
    }

    public void add(int line, @NotNull Object range) {
        Object present = map.get(line);
        if (present == null) {
            map.put(line, range);
        } else if (present instanceof ChunkList) {
            ((ChunkList) present).add(range);
        } else {
            ChunkList list = new ChunkList();
            list.add(present);
            list.add(range);
            map.put(line, list);
        }
    }

    /** A single range, an {@link Iterable} of ranges, or null. */
    @Nullable
    public Object get(int line) {
        return map.get(line);
    }

    private static final class ChunkList extends ArrayList<Object> {
    }
}
