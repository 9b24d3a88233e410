/*
 * Action that opens a new profile manager dialog for the given store, controller and context in
 * default mode each time it runs.
 */
package nortania;

import com.miratra.nortania.MainController;
import org.jetbrains.annotations.NotNull;

public final class ProfileOpenAction extends AbstractTask2<TaskListPanel> {

    private final ProfileStore profiles;
    private final MainController controller;
    private final PanelContext context;

    public ProfileOpenAction(final @NotNull ProfileStore profiles,
                             final @NotNull MainController controller,
                             final @NotNull TaskListPanel selectedElement,
                             final @NotNull PanelContext context) {
        super(selectedElement);
        this.profiles = profiles;
        this.controller = controller;
        this.context = context;
        init();
    }

    @Override
    protected boolean isEligible(final @NotNull TaskListPanel selectedElement) {
        // Always eligible, so the selected panel never disables it.
        return true;
    }

    @Override
    protected void execute(final @NotNull TaskListPanel selectedElement) {
        new ProfileManagerDialog(profiles, controller, context).open(OpenMode.DEFAULT);
    }
}
