package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A group of menu bundles from one source, as an {@link AbstractMenuBuilder} holds it.
 */
public final class BundleGroup {
    @NotNull
    private final BundleSource source;

    public BundleGroup(@NotNull BundleSource source) {
        this.source = source;
    }

    @NotNull
    public BundleSource getSource() {
        return source;
    }
}
