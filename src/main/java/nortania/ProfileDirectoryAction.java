/*
 * Records which side of a profile it opens and rechecks its enabled state on every selection
 * change of the table. It is enabled only while exactly one element is selected and that element
 * is a Profile. When run, it launches that side's directory through SWT's Program; a directory
 * that is missing or fails to launch ends in an error dialog.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;

/**
 * Opens one directory of the selected profile in the desktop's file manager; enabled while one profile is
 * selected.
 */
abstract class ProfileDirectoryAction extends Action {

    private final boolean left;
    private final TableSelection selection;
    private final PanelContext context;

    ProfileDirectoryAction(@NotNull String name, boolean left, @NotNull TableSelection selection,
                           @NotNull ResultsTable table, @NotNull PanelContext context) {
        super(name);
        this.left = left;
        this.selection = selection;
        this.context = context;
        table.addSelectionListener(this::updateEnabledState);
        // Sets the starting state so the action matches the selection before any change happens.
        updateEnabledState();
    }

    @Override
    protected boolean canExecute() {
        return super.canExecute() && selection.getElements().size() == 1
                && selection.getElements().get(0) instanceof Profile;
    }

    @Override
    protected void execute() {
        final Profile profile = (Profile) selection.getElements().get(0);
        final Path dir = left ? profile.getLeftPath() : profile.getRightPath();
        // The existence check runs first, so a missing path gets the same error dialog as a launch
        // for which Program.launch returns false.
        if (Files.isDirectory(dir) && Program.launch(dir.toString())) {
            return;
        }
        MessageDialogs.showError(null, getName(), "The directory " + dir + " could not be opened.", null, false, context);
    }
}
