package nortania;

/**
 * An entry of the "Profiles" menu of the SFTP connect dialog: fills the fields with the profile.
 */
class SelectProfileAction extends Action
{
    final SftpProfile profile;
    final SftpConnectPage dialog;

    SelectProfileAction(SftpConnectPage view,final String label,SftpProfile profile)
    {
        super(label);
        this.dialog=view;
        this.profile=profile;
    }

    @Override
    protected void execute() {
        dialog.applyProfile(profile);
    }
}
