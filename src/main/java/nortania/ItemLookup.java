/*
 * Interface for a named view that resolves item names to ArchiveItems and maps an index hint to an
 * index.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public interface ItemLookup {
    @NotNull
    String getName();

    @NotNull
    ArchiveItem findItem(String name);

    int findIndex(int indexHint);
}
