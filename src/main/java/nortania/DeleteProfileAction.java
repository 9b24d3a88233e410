/*
 * Menu action that removes one profile from the page's profile store. It is disabled when the
 * profile is null.
 */
package nortania;

class DeleteProfileAction extends Action
{
    final SftpProfile profile;
    final SftpConnectPage dialog;

    DeleteProfileAction(SftpConnectPage view,final String label,SftpProfile profile)
    {
        super(label);
        this.dialog=view;
        this.profile=profile;
        setEnabled(profile!=null);
    }

    @Override
    protected void execute() {
        dialog.profileStore.removeProfile((SftpProfile)Assertions.assertNotNull(profile));
    }
}
