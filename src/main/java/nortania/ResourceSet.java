/*
 * Keeps the bundle set it is built with in a single final field.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The resources the bundles provide.
 */
public final class ResourceSet {

    public ResourceSet(@NotNull BundleSet bundles) {
        this.bundles = bundles;
    }

    /**
     * Declared below the constructor, yet Java still requires the constructor to assign it.
     */
    @NotNull
    private final BundleSet bundles;
}
