package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The menus the bundles provide.
 */
public final class MenuSet {

    public MenuSet(@NotNull BundleSet bundles) {
        this.bundles = bundles;
    }

    @NotNull
    private final BundleSet bundles;
}
