/*
 * Runs when the add-profile name prompt is confirmed. It builds an SftpProfile from the entered
 * name and the values captured when the action ran, adds it to the page's profile store, and then
 * clears the passphrase field.
 */
package nortania;

import java.nio.file.Path;

class AddProfileTask extends Task
{
    final AddProfileDialog dialog;
    final String host;
    final int port;
    final String user;
    final Path keyFile;
    final AddProfileAction action;

    AddProfileTask(AddProfileAction action,AddProfileDialog view,String host,int port,String user,Path keyFile)
    {
        this.action=action;
        this.dialog=view;
        this.host=host;
        this.port=port;
        this.user=user;
        this.keyFile=keyFile;
    }

    @Override
    protected void execute()
    {
        String name=dialog.getValue();
        action.dialog.profileStore.addProfile(new SftpProfile(name,host,port,user,keyFile));
        // The passphrase is not part of a saved profile.
        action.dialog.passphraseField.clear();
    }
}
