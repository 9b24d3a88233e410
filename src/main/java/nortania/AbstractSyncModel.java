package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The base of the program's model: the settings parts, each kept in a file of the settings directory. A subclass
 * makes its parts with {@link #registry} in its constructor and then calls {@link #load}.
 */
public abstract class AbstractSyncModel {

    /**
     * The parts made so far; each part adds itself.
     */
    protected final SettingsParts registry = new SettingsParts();

    protected AbstractSyncModel() {
    }

    /**
     * Ends the loading: the parts have read their files, and from now on their changes are written.
     */
    protected void load() {
        applyEnabled(true);
    }

    /**
     * Turns writing the settings of every part on or off.
     */
    protected abstract void applyEnabled(boolean areEnabled);

    /**
     * Returns the program's preferences: the part that holds them.
     */
    @NotNull
    public SettingsValues getSettings() {
        for (SettingsPart part : registry.getParts()) {
            if (part instanceof SettingsValues) {
                return (SettingsValues) part;
            }
        }
        throw new IllegalStateException("The model has no preferences part");
    }
}
