package nortania;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * "Delete…" of the profile manager: deletes the selected profiles from the manager's list after the user confirmed
 * it. (The profile manager's "Remove", {@link ExcludedTypesFilter}, does it without asking, on the Del key.) Both
 * refuse profiles an open window uses. The list is kept when the manager closes.
 */
final class ProfileDeleteAction extends AbstractTask2<ProfileSelection> {

    private final PanelContext context;
    private final ExcludedTypesFilter remove;

    ProfileDeleteAction(@NotNull ProfileSelection selection, @NotNull ResultsTable table, @NotNull PanelContext context,
                        @NotNull ExcludedTypesFilter remove) {
        super(selection);
        this.context = context;
        this.remove = remove;
        setName(Messages.withEllipsis("&Delete"));
        table.addSelectionListener(this::contextChanged);
        init();
    }

    @Override
    protected boolean isEligible(@NotNull ProfileSelection selection) {
        return remove.isEligible(selection);
    }

    @Override
    protected void execute(@NotNull ProfileSelection selection) {
        final Set<Profile> profiles = selection.getSelectedProfiles();
        if (MessageDialogs.ask(null, "Delete", profiles.size() == 1
                ? "Do you want to delete the profile '" + profiles.iterator().next().getProfileName() + "'?"
                : "Do you want to delete the " + profiles.size() + " selected profiles?", null, "Delete", true, context)) {
            selection.remove(profiles);
        }
    }
}
