/*
 * Builds the sync action, menu and resource sets from one bundle set at construction and hands out
 * the same instances through its getters, so every caller shares one object of each kind.
 */
package com.miratra.nortania;

import org.jetbrains.annotations.NotNull;

import nortania.BundleSet;
import nortania.MenuSet;
import nortania.ResourceSet;
import nortania.SyncActionSet;

public final class ComponentHolder {
    private final SyncActionSet syncActions;
    private final MenuSet menus;
    private final ResourceSet resources;

    /**
     * All three sets are built eagerly from the same bundles and are never replaced afterwards.
     */
    public ComponentHolder(final BundleSet bundles) {
        this.syncActions = new SyncActionSet(bundles);
        this.menus = new MenuSet(bundles);
        this.resources = new ResourceSet(bundles);
    }

    @NotNull
    public SyncActionSet getSyncActions() {
        SyncActionSet result = this.syncActions;
        return result;
    }

    @NotNull
    public MenuSet getMenus() {
        MenuSet result = this.menus;
        return result;
    }

    @NotNull
    public ResourceSet getResources() {
        ResourceSet result = this.resources;
        return result;
    }
}
