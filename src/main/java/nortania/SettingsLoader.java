package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The settings the program's menus and actions are built from: the model they read and the bundles of actions,
 * menus and resources. It is the context the actions of the program's own menu run in.
 */
public final class SettingsLoader implements ActionContext {

    private final AbstractSyncModel model;
    private final BundleSet bundles = new BundleSet();

    public SettingsLoader(@NotNull AbstractSyncModel model) {
        this.model = model;
    }

    @NotNull
    public AbstractSyncModel getModel() {
        return model;
    }

    /**
     * Returns the bundles the components are made from.
     */
    @NotNull
    public BundleSet getSettings() {
        return bundles;
    }

    /**
     * Returns the bundles the menus are built from; the same as {@link #getSettings()}.
     */
    @NotNull
    public BundleSet getBundles() {
        return bundles;
    }
}
