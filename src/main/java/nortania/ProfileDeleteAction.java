package nortania;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * "Delete…" of the profile manager: deletes the selected profiles from the manager's list after the user confirmed
 * it. (The profile manager's "Remove", {@link ExcludedTypesFilter}, does it without asking, on the Del key, and
 * refuses profiles an open window uses.) The list is kept when the manager closes.
 */
final class ProfileDeleteAction extends AbstractTask2<ProfileSelection> {

    private final PanelContext context;

    ProfileDeleteAction(@NotNull ProfileSelection selection, @NotNull ResultsTable table, @NotNull PanelContext context) {
        super(selection);
        this.context = context;
        setName(Messages.withEllipsis("&Delete"));
        table.addSelectionListener(this::contextChanged);
        init();
    }

    @Override
    protected boolean isEligible(@NotNull ProfileSelection selection) {
        return !selection.getSelectedProfiles().isEmpty();
    }

    @Override
    protected void execute(@NotNull ProfileSelection selection) {
        final Set<Profile> profiles = selection.getSelectedProfiles();
        final Shell shell = context.getShell();
        if (shell != null && !shell.isDisposed()) {
            final MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            box.setText("Delete");
            box.setMessage(profiles.size() == 1
                    ? "Do you want to delete the profile '" + profiles.iterator().next().getProfileName() + "'?"
                    : "Do you want to delete the " + profiles.size() + " selected profiles?");
            if (box.open() != SWT.YES) {
                return;
            }
        }
        selection.remove(profiles);
    }
}
