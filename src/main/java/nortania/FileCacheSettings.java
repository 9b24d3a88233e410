/*
 * Records compared directory pairs in history.yml: remember reads the stored pairs, puts the given
 * pair first, trims the list and writes it all back, so stored order is newest first.
 */
package nortania;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The history of used files and directories, kept in history.yml: the directory pairs compared last, newest first.
 */
public final class FileCacheSettings extends SettingsPart implements FileCache {
    private static final String COMPARES = "compares";
    private static final String LEFT = "left";
    private static final String RIGHT = "right";
    /**
     * Cap on stored pairs; any beyond it are dropped from the end on each remember.
     */
    private static final int MAX_COMPARES = 20;

    private FileCacheSettings(@NotNull Path homeDir, @NotNull SettingsParts registry, @NotNull Set unreadableFiles) {
        super(homeDir, "history.yml", registry, unreadableFiles);
    }

    @NotNull
    public static FileCacheSettings create(@NotNull Path homeDir, @NotNull SettingsParts registry,
                                           @NotNull Set unreadableFiles) {
        return new FileCacheSettings(homeDir, registry, unreadableFiles);
    }

    @Override
    public void remember(@NotNull Path leftPath, @NotNull Path rightPath) {
        final String left = leftPath.toString();
        final String right = rightPath.toString();
        final ConfigStore store = getRoot().getStore(COMPARES);
        final List<String[]> pairs = store.readEach(section -> {
            final String l = section.getString(LEFT, null);
            final String r = section.getString(RIGHT, null);
            // A section lacking either side yields null rather than a half pair.
            return l != null && r != null ? new String[] {l, r} : null;
        });
        // Pairs match by their path texts, so repeating an earlier compare moves it to the front
        // instead of storing it twice.
        pairs.removeIf(pair -> pair[0].equals(left) && pair[1].equals(right));
        pairs.add(0, new String[] {left, right});
        // Example: with 20 stored pairs and a new one inserted first, the list holds 21 and the
        // last, oldest pair is removed.
        while (pairs.size() > MAX_COMPARES) {
            pairs.remove(pairs.size() - 1);
        }
        store.writeEach(pairs, (pair, section) -> {
            section.putString(LEFT, pair[0]);
            section.putString(RIGHT, pair[1]);
        });
    }
}
