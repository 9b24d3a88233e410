/*
 * Keeps one Entry per ActionKey in insertion order: add creates an Entry with its label, and the
 * Entry's setters return it so that the group and key bindings can be chained onto that call. get
 * and getLabel look entries up by key, and getLabel returns null for a key that was never added.
 * Each Entry keeps its bindings as modifier and key-code pairs and turns them into accelerators by
 * combining the two values.
 */
package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the labels, groups and key bindings of actions by key.
 */
public final class ActionBuilder implements MenuSink {

    /**
     * The label, group and key bindings of one action.
     */
    public static final class Entry {
        @NotNull
        private final String label;
        @Nullable
        private String group;
        private final List<int[]> keys = new ArrayList<>();

        Entry(@NotNull String label) {
            this.label = label;
        }

        @NotNull
        public Entry setGroup(@NotNull String group) {
            this.group = group;
            return this;
        }

        /**
         * Bind keys, given as pairs of modifier mask and key code.
         */
        @NotNull
        public Entry setKeys(int... modifierKeyPairs) {
            // Clearing first makes each call replace the earlier bindings rather than add to them.
            keys.clear();
            // Reads the values two at a time, and a trailing odd value is dropped: setKeys(a, b,
            // c) binds only the pair (a, b).
            for (int i = 0; i + 1 < modifierKeyPairs.length; i += 2)
                keys.add(new int[] {modifierKeyPairs[i], modifierKeyPairs[i + 1]});
            return this;
        }

        @NotNull
        public String getLabel() {
            return label;
        }

        @Nullable
        public String getGroup() {
            return group;
        }

        /**
         * Return the SWT accelerators (modifiers | key code) of the bindings.
         */
        @NotNull
        public List<Integer> getAccelerators() {
            List<Integer> result = new ArrayList<>();
            for (int[] key : keys)
                result.add(key[0] | key[1]);
            // The list is built fresh on each call, so callers cannot change the stored bindings
            // through it.
            return Collections.unmodifiableList(result);
        }
    }

    private final Map<ActionKey, Entry> entries = new LinkedHashMap<>();

    @NotNull
    public Entry add(@NotNull ActionKey key, @NotNull String label) {
        Entry entry = new Entry(label);
        // Adding a key twice replaces the first Entry, so an Entry returned earlier for that key
        // is no longer reachable through get.
        entries.put(key, entry);
        return entry;
    }

    @Nullable
    public Entry get(@NotNull ActionKey key) {
        return entries.get(key);
    }

    @Override
    @Nullable
    public String getLabel(@NotNull ActionKey key) {
        Entry entry = entries.get(key);
        return entry != null ? entry.getLabel() : null;
    }
}
