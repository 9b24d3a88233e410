package nortania;

import org.jetbrains.annotations.NotNull;

public final class ProfileOpenAction extends AbstractTask2<ProfileNode> {

    private final ProfileStore profiles;
    private final FileManager fileManager;
    private final PanelContext context;

    public ProfileOpenAction(final @NotNull ProfileStore profiles,
                             final @NotNull FileManager fileManager,
                             final @NotNull ProfileNode selectedElement,
                             final @NotNull PanelContext context) {
        super(selectedElement);
        this.profiles = profiles;
        this.fileManager = fileManager;
        this.context = context;
        updateState();
    }

    @Override
    protected boolean canRun(final @NotNull ProfileNode selectedElement) {
        return true;
    }

    @Override
    protected void runAction(final @NotNull ProfileNode selectedElement) {
        new ProfileManagerDialog(profiles, fileManager, context).open(OpenMode.DEFAULT);
    }
}
