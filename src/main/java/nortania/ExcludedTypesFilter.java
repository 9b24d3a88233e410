/*
 * Removes the selected profiles from the profile table, but is enabled only when the selection is
 * non-empty and none of the selected profiles is shown in an open profile window. isEligible
 * rescans the file manager's windows on every check, so opening or closing a profile window
 * changes eligibility the next time it is evaluated. execute removes the profiles from the table's
 * items and clears the selection.
 */
package nortania;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class ExcludedTypesFilter extends AbstractTask2<ProfileSelection> {

    private final ItemTable panel;
    private final FileManager fileManager;

    public ExcludedTypesFilter(final @NotNull ProfileSelection model, final @NotNull ItemTable panel, final @NotNull FileManager fileManager) {
        super(model);
        this.panel = panel;
        this.fileManager = fileManager;
        setName(Messages.getRemoveText());
        setDescription("");
        setKeyFilter(KeyFilter.of(0, 127));
        init();
    }

    @Override
    protected boolean isEligible(final @NotNull ProfileSelection selectedElement) {
        // An empty selection disables the action before the window scan runs.
        final Set<Profile> onFilterTypes = selectedElement.getSelectedProfiles();
        if (onFilterTypes.isEmpty()) {
            return false;
        }

        // Profiles used by an open window must not be removed.
        final Set<Profile> types = collectExcludedTypes();
        for (Profile onFilterType : onFilterTypes) {
            if (types.contains(onFilterType)) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void execute(final @NotNull ProfileSelection selectedElements) {
        // The selection is cleared afterwards because it would otherwise still name profiles that
        // are no longer in the table.
        panel.getItems().removeAll(selectedElements.getSelectedProfiles());
        panel.getSelectionModel().select(Collections.emptySet());
    }

    /**
     * Gathers the profile of every open ProfileWindow; other windows and profile windows without a
     * profile add nothing.
     */
    private Set<Profile> collectExcludedTypes() {
        final Set<Profile> types = new HashSet<>();
        for (final AppWindow dialog : (Collection<AppWindow>) fileManager.getWindows()) {
            if (!(dialog instanceof ProfileWindow)) {
                continue;
            }

            final Profile onFilter = ((ProfileWindow) dialog).getProfile();
            if (onFilter == null) {
                continue;
            }

            types.add(onFilter);
        }
        return types;
    }
}
