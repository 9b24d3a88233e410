package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * "Open" of the profile manager: runs the selected profiles, each opening its directory-compare window.
 */
final class OpenProfileAction extends AbstractTask2<ProfileSelection> {

    OpenProfileAction(@NotNull ProfileSelection selection, @NotNull ResultsTable table, @NotNull PanelContext context) {
        super(selection);
        setName("&Open");
        table.addSelectionListener(this::contextChanged);
        init();
    }

    @Override
    protected boolean isEligible(@NotNull ProfileSelection selection) {
        return !selection.getSelectedProfiles().isEmpty();
    }

    @Override
    protected void execute(@NotNull ProfileSelection selection) {
        for (Profile profile : selection.getSelectedProfiles()) {
            profile.perform();
        }
    }
}
