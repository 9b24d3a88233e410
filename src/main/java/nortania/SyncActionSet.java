package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The sync actions the bundles provide.
 */
public final class SyncActionSet {

    public SyncActionSet(@NotNull BundleSet bundles) {
        this.bundles = bundles;
    }

    @NotNull
    private final BundleSet bundles;
}
