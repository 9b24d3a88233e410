package nortania;

import com.miratra.nortania.MainController;
import org.jetbrains.annotations.NotNull;

/**
 * "Open" of the profile manager: runs the selected profiles through the program, each opening its directory-compare
 * window as a compare started from the welcome window does.
 */
final class OpenProfileAction extends AbstractTask2<ProfileSelection> {

    private final MainController controller;

    OpenProfileAction(@NotNull ProfileSelection selection, @NotNull ResultsTable table, @NotNull MainController controller) {
        super(selection);
        this.controller = controller;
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
            controller.runAction(profile);
        }
    }
}
