package nortania;

import org.jetbrains.annotations.NotNull;

public final class ProfileOpenAction extends AbstractTask2<TaskListPanel> {

    private final ProfileStore profiles;
    private final FileManager fileManager;
    private final PanelContext context;

    public ProfileOpenAction(final @NotNull ProfileStore profiles,
                             final @NotNull FileManager fileManager,
                             final @NotNull TaskListPanel selectedElement,
                             final @NotNull PanelContext context) {
        super(selectedElement);
        this.profiles = profiles;
        this.fileManager = fileManager;
        this.context = context;
        init();
    }

    @Override
    protected boolean isEligible(final @NotNull TaskListPanel selectedElement) {
        return true;
    }

    @Override
    protected void execute(final @NotNull TaskListPanel selectedElement) {
        new ProfileManagerDialog(profiles, fileManager, context).open(OpenMode.DEFAULT);
    }
}
