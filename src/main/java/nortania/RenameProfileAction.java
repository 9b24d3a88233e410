/*
 * Menu action that opens a name prompt prefilled with the profile's current name. On confirmation,
 * a RenameProfileTask replaces the profile under the new name, and the existing-names set goes to
 * the dialog for its duplicate check.
 */
package nortania;

import java.util.Set;

class RenameProfileAction extends Action
{
    final SftpProfile profile;
    final Set existingNames;
    final SftpConnectPage dialog;

    RenameProfileAction(SftpConnectPage view,final String label,SftpProfile profile,Set names) {
        super(label);
        this.dialog=view;
        this.profile=profile;
        this.existingNames=names;
    }

    @Override
    protected void execute()
    {
        final String title="Rename Profile";
        final String label="Profile name";
        final String description="Provide the new name of the profile.";
        final String path="Name";
        final String okText="Rename";
        final RenameProfileDialog view=new RenameProfileDialog(
            this,title,label,description,path,profile.name,okText,dialog.getContext());
        view.open(new RenameProfileTask(this,view));
    }
}
