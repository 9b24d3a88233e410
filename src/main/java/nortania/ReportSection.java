package nortania;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named part of a status report to the update server: its entries in the order they were put.
 */
public final class ReportSection {
    @NotNull
    private final String name;
    private final Map<String, String> entries = new LinkedHashMap<>();

    public ReportSection(@NotNull String name, @Nullable Map<String, String> entries) {
        this.name = name;
        if (entries != null) {
            this.entries.putAll(entries);
        }
    }

    @NotNull
    public String getName() {
        return name;
    }

    public void put(@NotNull String key, @NotNull String value) {
        entries.put(key, value);
    }

    @NotNull
    public Map<String, String> getEntries() {
        return entries;
    }
}
