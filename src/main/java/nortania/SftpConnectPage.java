/*
 * Dialog page collecting SFTP server, port, user, private key file and passphrase, and producing
 * an SftpClient when confirmed. createControl builds the fields, fills them from the given profile
 * or the store's default, and lays them out. The Profiles popup menu is filled by fillProfileList:
 * it lists saved profiles and offers add or rename plus delete actions, which work on profileStore
 * and the fields kept here. commitValue saves the entered values, without the passphrase, as the
 * store's default profile and creates the connection. Before that, getConnection returns null.
 */
package nortania;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SftpConnectPage extends DialogPage implements Validatable
{
    /**
     * Package-visible because the profile actions and tasks add and remove profiles through it.
     */
    final SftpProfiles profileStore;

    private final SftpProfile initialProfile;

    /**
     * The field widgets are assigned in createControl, so applyProfile, validate, focusInitial and
     * fillProfileList all need it to have run.
     */
    ContextInfo hostField;
    SpinnerField portField;
    ContextInfo userField;
    FileField keyFileField;
    PasswordField passphraseField;

    /**
     * Assigned only in commitValue.
     */
    private SftpClient connection;

    public SftpConnectPage(
        @Nullable SftpProfile defaultProfile,@NotNull SftpProfiles profileStore,@NotNull PanelContext context)
    {
        super(2144,"sftp","Connect to SFTP-server",
            "Provide the details to connect to the SFTP-server.",context);
        this.initialProfile=defaultProfile;
        this.profileStore=profileStore;
        setTitle("Connect to SFTP-Server");
        getHeaderLabel().setText("Connect");
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent)
    {
        final Composite panel=ControlFactory.createThemedPanel(parent);

        hostField=new ContextInfo("Server",false,panel);

        // Limited to 1 through 65535, the TCP port range.
        portField=new SpinnerField("Port",panel,1,65535);

        userField=new ContextInfo("User",false,panel);

        keyFileField=FileField.create(
            "Private Key File",
            FileChooserOptions.create((FileTypeFilter)null,(FileTypeGroup)null,(String)null),
            getContext(),panel);
        ((ContextInfo)keyFileField.getTextField()).setHint("leave empty for password authentication");

        passphraseField=new PasswordField("Passphrase",panel);

        hostField.setContext(context);
        portField.setSearchInput(context);
        userField.setContext(context);
        keyFileField.setSearchInput(context);
        passphraseField.setSearchInput(context);

        // Falls back to the store's default when no profile was passed. applyProfile reads the
        // profile's fields, so the chosen profile must not be null.
        applyProfile(initialProfile!=null?initialProfile:profileStore.getDefault());

        // Only the host field is registered with this page as its checker here.
        getEditorRegistry().registerCheckingEditor(hostField,this);

        // The columns added here define the indices used below; host sits in column 0 and port in
        // column 4.
        LayoutBuilder layout=LayoutBuilder.forComposite(panel);
        layout.addColumn2();
        layout.addColumnOfSecondaryWidth();
        layout.addFillColumn();
        layout.addColumnOfDefaultWidth();
        layout.addColumn2();
        layout.addColumnOfSecondaryWidth();
        layout.addGrowColumn();

        layout.addWidgetAt(hostField,layout.addRow(),0);
        // getLastRowIndex puts the port on the host's row instead of a new one.
        layout.addWidgetAt(portField.getControl(),layout.getLastRowIndex(),4);
        // Spacer rows separate the widget rows.
        layout.addRowOfSecondaryHeight();

        layout.addWidgetSpan(userField,layout.addRow(),0,1,5);
        layout.addRowOfDefaultHeight();

        layout.addWidget(
            keyFileField.getTextField(),layout.addRow(),0);
        layout.addWidgetSpan(
            keyFileField.getBrowseButton(),
            layout.getLastRowIndex(),2,1,3);
        layout.addRowOfDefaultHeight();

        layout.addWidgetSpan(passphraseField,layout.addRow(),0,1,5);

        return panel;
    }

    @Override
    protected void addButtons(@NotNull DialogButtonBuilder builder) {
        final PopupButton menu=new PopupButton("Profiles");
        menu.setMenuFiller(new MenuFiller() {@Override public void fillMenu(MenuBuilder2 builder) {
            // Called from the filler, so the menu reflects the field values at fill time.
            fillProfileList(builder);
        }});
        context.add(builder.addButton(menu,ButtonType.OTHER));

        // The affirm button is labelled with the header label, Connect, and becomes the default
        // button.
        final Button affirm=builder.addAction(getHeaderLabel(),ButtonType.AFFIRMATION);
        context.add(affirm);

        builder.addAction(getCancelAction(),ButtonType.CANCEL);

        setDefaultButton(affirm);
    }

    @Override
    protected void commitValue()
    {
        final String host=hostField.getText();
        final int port=portField.getValue();
        final String user=userField.getText();
        final Path keyFile=keyFileField.getPath();
        // The passphrase goes only to the client as a char array and is not saved in the profile.
        final char[] password=passphraseField.getText().toCharArray();

        // Saved through the constructor without a name as the store's default, which a later page
        // opens with.
        profileStore.setDefault(new SftpProfile(host,port,user,keyFile));
        connection=new SftpClient(host,port,user,keyFile,password);

        super.commitValue();
    }

    @Override
    public void validate(@NotNull InputField field) throws ValidationException
    {
        // Host and user fail with a ValidationException when their text is null.
        if(field==hostField) {
            if(hostField.getText()==null) {
                throw new ValidationException();
            }
        }
        else if(field==portField.getControl()) {
            // An out-of-range port marks the field with an error instead of throwing.
            if(portField.getValue()<1 || portField.getValue()>65535) {
                portField.setError("Port is invalid");
            }
        }
        else if(field==userField) {
            if(userField.getText()==null) {
                throw new ValidationException();
            }
        }
        else if(field==keyFileField.getTextField()) {
            // a key file was entered but does not resolve to a path
            if(keyFileField.getText()!=null && keyFileField.getPath()==null) {
                throw new ValidationException();
            }
        }
    }

    @Override
    protected void focusInitial()
    {
        // Without a host, focus goes to the host field; otherwise the passphrase is cleared.
        if(hostField.getText()==null) {
            hostField.getControl().setFocus();
        }
        else {
            passphraseField.clear();
        }
    }

    public SftpClient getConnection()
    {
        return connection;
    }

    private void fillProfileList(MenuBuilder2 builder)
    {
        final String host=hostField.getText();
        final int port=portField.getValue();
        final String user=userField.getText();

        final List profiles=profileStore.getProfileList();
        // Used as a mutable holder for the first profile that matches the fields.
        final ErrorHolder selectedProfile=new ErrorHolder();
        final Set names=new HashSet();
        // An empty store shows a disabled No profiles entry instead.
        if(profiles.size()>0) {
            for(Iterator it=profiles.iterator();it.hasNext();) {
                final SftpProfile profile=(SftpProfile)it.next();
                final String name=profile.name;
                names.add(name);
                Action item=new SelectProfileAction(this,name,profile);
                // A profile matches on server, port and user; the key file is ignored.
                // Objects.equals tolerates null fields, and only the first match is checked and
                // made default.
                if(Objects.equals(host,profile.server) && port==profile.port
                        && Objects.equals(user,profile.user) && selectedProfile.get()==null) {
                    item.setChecked(true);
                    item.setDefaultAction(true);
                    selectedProfile.set(profile);
                }
                builder.addItemWithoutDefault(item);
            }
        }
        else {
            builder.addDisabledEntry("No profiles");
        }

        builder.markSeparatorNeeded();
        // A matching profile gets Rename, otherwise Add is offered. Delete is always added, but it
        // is disabled when nothing matched.
        final SftpProfile profile=(SftpProfile)selectedProfile.get();
        if(profile!=null) {
            builder.addItemWithoutDefault(new RenameProfileAction(this,Texts.get("Rename"),profile,names));
        }
        else {
            // AddProfileAction is enabled only when host and user are non-null.
            builder.addItemWithoutDefault(new AddProfileAction(this,Texts.get("Add"),host,user,names));
        }
        builder.addItemWithoutDefault(new DeleteProfileAction(this,"Delete",profile));
    }

    /**
     * Copies server, port, user and key file into the fields; the profile name and the passphrase
     * field are not touched.
     */
    void applyProfile(SftpProfile profile) {
        hostField.setText(profile.server);
        portField.setValue(profile.port);
        userField.setText(profile.user);
        keyFileField.setText(profile.privateKeyFile);
    }
}
