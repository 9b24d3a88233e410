/*
 * Renames by removing the old profile and adding a new one with the entered name and the old
 * server, port, user and key file. It then clears the passphrase field.
 */
package nortania;

class RenameProfileTask extends Task {
    final RenameProfileDialog dialog;
    final RenameProfileAction action;

    RenameProfileTask(RenameProfileAction action,RenameProfileDialog view) {
        this.action=action;
        this.dialog=view;
    }

    @Override
    protected void execute()
    {
        // Removal happens first; if adding then fails, the old profile is already gone from the
        // store.
        action.dialog.profileStore.removeProfile(action.profile);

        final String name=dialog.getValue();
        action.dialog.profileStore.addProfile(new SftpProfile(
            name,action.profile.server,action.profile.port,action.profile.user,
            action.profile.privateKeyFile));

        action.dialog.passphraseField.clear();
    }
}
