/*
 * Dialog that edits an external tool's name, file name pattern, command with parameters, and
 * working directory. The per-field validate checks only the name; validateInput also has the
 * CommandField check the command's parts against the file-type placeholders, turning a
 * CommandException into a ValidationException. saveTool resolves the command, requires a pattern
 * when the command uses the file placeholder, then creates or updates a Tool and passes it to the
 * consumer; when any of this fails, an error dialog is shown and nothing is saved.
 */
package nortania;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ToolEditDialog extends EditDialogBase implements Validatable{
    private ContextInfo nameField;
    private ContextInfo patternField;
    private CommandField commandField;
    private DirectoryField directoryField;

    public ToolEditDialog(final String id, final String title, final PanelContext context)
    {
        super("fmToolAddEdit", title, "Define the parameters of the external tool. The File Name Pattern is required for tools that use the "
                + ToolCommandAction.FILE.getPlaceholder() + " parameter, e.g. for the Open command.", id, context);
    }
    
    @Override
    public void validate(@NotNull final InputField field) throws ValidationException{
        // A null name is the only per-field rule; every other registered field passes.
        if (field == nameField && nameField.getText() == null)
            throw new ValidationException();
    }

    @Override
    protected void validateInput() throws ValidationException{
        super.validateInput();

        try{
            final List parts = commandField.getParts();
            // The allowed parameters are the file types, copied into a new HashSet for checkParts.
            final HashSet validParams = new HashSet<>(ToolCommandAction.FILE_TYPES);
            commandField.checkParts(parts, validParams, null);
        }
        catch (CommandException e){
            // Only the reason text of the command error is carried over.
            throw new ValidationException(e.getReason());
        }
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull final Composite parent){
        final Composite panel = ControlFactory.createThemedPanel(parent);
        (nameField = ContextInfo.create("Name", panel)).setColumns(10);
        (patternField = ContextInfo.create("File Name Pattern", panel)).setColumns(5);
        commandField = new CommandField(Collections.emptySet(), "Command", getShell(), panel);
        // This is the same FILE_TYPES list that validateInput checks against.
        commandField.setFileTypes(ToolCommandAction.FILE_TYPES);
        directoryField = DirectoryField.create("Working Directory", true, "Select the working directory.", getShell(), panel);
        // The name and pattern fields are registered here, and the command field registers its own
        // parts.
        registerCheckingEditors(getEditorRegistry());
        nameField.setValidator(validator);
        patternField.setValidator(validator);
        commandField.setValidator(validator);
        directoryField.setValidator(validator);
        
        final LayoutBuilder b = LayoutBuilder.forComposite(panel);
        b.addColumn2();
        b.addColumnOfSecondaryWidth();
        b.addFillColumn();
        b.addColumnOfSecondaryWidth();
        b.addFillColumn();
        b.addWidgetSpan(nameField, b.addRow(), 0, 1, 3);
        b.addRowOfDefaultHeight();
        b.addWidgetSpan(patternField, b.addRow(), 0, 1, 3);
        b.addRowOfDefaultHeight();
        // The command and its parameters are two separate parts of CommandField, each with its
        // widget in column 0 and its button in column 4.
        b.addWidgetAt(commandField.getCommandPart().getWidget(), b.addRow(), 0);
        b.addControl(commandField.getCommandPart().getButton(), b.getLastRowIndex(), 4);
        b.addRowOfDefaultHeight();
        b.addWidgetAt(commandField.getParametersPart().getWidget(), b.addRow(), 0);
        b.addControl(commandField.getParametersPart().getButton(), b.getLastRowIndex(), 4);
        b.addRowOfDefaultHeight();
        b.addWidgetAt(directoryField.getWidget(), b.addRow(), 0);
        b.addControl(directoryField.getButton(), b.getLastRowIndex(), 4);
        b.addRowOfDefaultHeight();
        // The hint label starts in column 2 and spans three columns, in a row below the directory
        // field.
        b.addControlSpan(Labels.create("Leave empty if the current directory should be used.", AppContext2.getInstance().getFont(), panel), b.addRow(), 2, 1, 3);
        
        return panel;
    }

    /**
     * Fills every field from the tool; the command is split back into its command and its
     * parameters.
     */
    protected void populateFields(@NotNull final Tool tool){
        nameField.setText(tool.getName());
        patternField.setText(tool.getFilePattern());
        commandField.setCommandAndParameters(tool.getCommand().getCommand(), tool.getCommand().getParameters());
        directoryField.setText(tool.getWorkingDirectory());
    }

    @Override
    protected void clearFields(){
        nameField.clear();
    }

    /**
     * Unlike FavoriteEditDialog, which returns silently, this dialog reports an empty name through
     * the error dialog.
     */
    protected void saveTool(@Nullable Tool tool, final Consumer consumer){
        final String name = nameField.getText();
        String openFilePattern = patternField.getText();
        final ResolvedCommand command = new ResolvedCommand();
        final Path workingDir = directoryField.getPath();
        try{
            if (name == null)
                throw new CommandException(nameField, null, "Name must not be empty.");
            
            // Validate file pattern.
            commandField.resolve(command, CollectionUtil.unmodifiable(Collections.emptyMap()));
            final Set placeholders = command.getPlaceholders();
            // A null pattern becomes the empty string. If the command also uses the FILE
            // placeholder, the field is set to "*" and saving is refused. Example: a command using
            // that placeholder with an empty pattern leaves the dialog showing "*" and saves no
            // tool.
            if (openFilePattern == null){
                openFilePattern = "";
                if (placeholders.contains(ToolCommandAction.FILE.getName())){
                    patternField.setText("*");
                    throw new CommandException(patternField, null, "File name pattern must not be empty.");
                }
            }
        }
        catch (CommandException e){
            ErrorDialogs.show(e, getShell());
            // Returning here skips the consumer, so the table is left unchanged.
            return;
        }
        
        // A null tool means an add, so a new Tool is built; otherwise the existing tool is updated
        // in place.
        if (tool == null)
            tool = new Tool();
        // workingDir is passed on unchecked, including when it is null.
        tool.update(name, openFilePattern, command, workingDir);
        consumer.accept(tool);
    }

    private void registerCheckingEditors(final EditorRegistry registry){
        registry.registerCheckingEditor(nameField, this);
        registry.registerCheckingEditor(patternField, this);
        commandField.registerCheckingEditors(registry);
    }

    @Override
    protected void save(@Nullable final Object item, final Consumer consumer){
        saveTool((Tool)item, consumer);
    }

    @Override
    protected void load(@NotNull final Object item){
        populateFields((Tool)item);
    }
}
