package nortania;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class ExcludedTypesFilter extends SelectionAction<SelectionModel> {

    private final ItemTable panel;
    private final FileManager fileManager;

    public ExcludedTypesFilter(final @NotNull SelectionModel model, final @NotNull ItemTable panel, final @NotNull FileManager fileManager) {
        super(model);
        this.panel = panel;
        this.fileManager = fileManager;
        setText(Messages.getRemoveText());
        setToolTip("");
        setAccelerator(KeyFilter.of(0, 127));
        updateState();
    }

    @Override
    protected boolean isSelectable(final @NotNull SelectionModel selectedElement) {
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
    protected void removeExcluded(final @NotNull SelectionModel selectedElements) {
        panel.getItems().removeAll(selectedElements.getSelectedProfiles());
        panel.getSelection().select(Collections.emptySet());
    }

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
