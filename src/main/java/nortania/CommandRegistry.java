/*
 * Keeps the vendor links by key, each a label and an address built on one base address, filling
 * them in the constructor and handing them out through find; it also keeps the options it was
 * built with.
 */
package nortania;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The vendor's links the program offers (purchase, support, free updates), by key.
 */
public final class CommandRegistry implements CommandSetup {

    private static final String BASE = "https://www.vendor.example/nortania/";

    private final SyncOptions options;
    /**
     * A LinkedHashMap keeps the keys in the order they were first added; adding an existing key
     * replaces its entry but leaves its place unchanged.
     */
    private final Map<String, CommandEntry> entries = new LinkedHashMap<>();

    public CommandRegistry(@NotNull SyncOptions options) {
        this.options = options;
        add("notification", "Renew support", BASE + "purchase?renew");
        add("purchase-update", "Purchase an upgrade", BASE + "purchase?upgrade");
        // Two keys lead to the same label and address, so each key finds the same link.
        add("free-updates-expired", "Purchase an upgrade", BASE + "purchase?upgrade");
        add("purchase", "Purchase a licence", BASE + "purchase");
        add("license-agreement", "License agreement", BASE + "license");
        add("support", "Contact support", BASE + "support");
    }

    /**
     * Adds or replaces the link of the key.
     */
    public void add(@NotNull String key, @NotNull String label, @NotNull String url) {
        entries.put(key, new CommandEntry(label, url));
    }

    @NotNull
    @Override
    public CommandEntry find(@NotNull String key) {
        final CommandEntry entry = entries.get(key);
        // An unknown key throws instead of returning null, so find always returns an entry.
        if (entry == null) {
            throw new IllegalArgumentException("No link " + key);
        }
        return entry;
    }

    @NotNull
    public SyncOptions getOptions() {
        return options;
    }
}
