package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The path text of a local directory, split into its segments.
 */
final class PathItemLookup extends BaseDirectory {

    PathItemLookup(@NotNull Path root) {
        super(root);
    }
}
