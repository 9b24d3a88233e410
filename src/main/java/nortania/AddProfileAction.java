/*
 * Menu action that saves the connect page's current server, port, user and key file as a new named
 * profile. execute reads those fields, proposes a default name, and opens an AddProfileDialog
 * whose AddProfileTask adds the profile. The set of existing names goes to the dialog for its
 * duplicate check.
 */
package nortania;

import java.nio.file.Path;
import java.util.Set;

class AddProfileAction extends Action
{
    final String host;
    final String user;
    final Set existingNames;
    final SftpConnectPage dialog;

    AddProfileAction(SftpConnectPage view,final String label,String host,String user,Set names)
    {
        super(label);
        this.dialog=view;
        this.host=host;
        this.user=user;
        this.existingNames=names;

        // Enabled only when host and user were non-null at construction; execute rereads the
        // fields and does not use these two values.
        setEnabled(host!=null && user!=null);
    }

    @Override
    protected void execute()
    {
        final String hostValue=dialog.hostField.getText();
        final int port=dialog.portField.getValue();
        final String userValue=dialog.userField.getText();
        final Path keyFile=dialog.keyFileField.getPath();

        final String title="Add Profile";
        final String label="Profile name";
        final String description="Provide the name of the new profile.";
        final String path="Name";
        // Example: user root, host srv, port 22 gives the default name root@srv:22.
        final String defaultValue=userValue+"@"+hostValue+":"+port;
        final String okText="Add";
        final AddProfileDialog view=new AddProfileDialog(
            this,title,label,description,path,defaultValue,okText,dialog.getContext());
        view.open(new AddProfileTask(this,view,hostValue,port,userValue,keyFile));
    }
}
