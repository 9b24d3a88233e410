package nortania;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The selected profiles of the profile manager's table.
 */
final class ProfileSelection {

    private final ItemTable table;

    private ProfileSelection(@NotNull ItemTable table) {
        this.table = table;
    }

    @NotNull
    static ProfileSelection of(@NotNull ItemTable table) {
        return new ProfileSelection(table);
    }

    /**
     * Returns the selected profiles, top down.
     */
    @NotNull
    Set<Profile> getSelectedProfiles() {
        final Set<Profile> profiles = new LinkedHashSet<>();
        for (Object element : table.getSelectionModel().getSelectedElements()) {
            if (element instanceof Profile) {
                profiles.add((Profile) element);
            }
        }
        return profiles;
    }

    /**
     * Removes the profiles from the table's list and clears the selection.
     */
    void remove(@NotNull Set<Profile> profiles) {
        table.getItems().removeAll(profiles);
        table.getSelectionModel().select(Collections.emptySet());
    }
}
