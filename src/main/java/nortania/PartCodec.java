package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts the entries of a {@link ConfigStore} from and to their sections.
 */
public interface PartCodec {

    /**
     * @return the value the section holds, or null if it holds none (the entry is then left out)
     */
    @Nullable
    Object fromPart(@NotNull ConfigSection section);

    /**
     * Writes the value into the (empty) section of its entry.
     */
    void toPart(@NotNull Object value, @NotNull ConfigSection section);
}
