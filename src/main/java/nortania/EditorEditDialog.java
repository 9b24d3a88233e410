/*
 * Dialog for adding or editing one external editor entry, with a file-name pattern field and a
 * command-with-parameters field. createControl creates, lays out and wires these fields, so it
 * must run before load, validation or save can use them. load copies an EditorCommand into the
 * fields. save checks the pattern and resolves the command, writes both into the given entry or
 * into a new one, and passes that entry to the consumer. An error during save is shown to the user
 * and nothing is passed on.
 */
package nortania;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EditorEditDialog extends EditDialogBase implements Validatable {
    /**
     * Both fields are created in createControl and stay null until it has run.
     */
    private ContextInfo filePattern;
    private CommandField commandEditor;

    public EditorEditDialog(String title, String shellTitle, PanelContext settings) {
        super("fmEditorAddEdit", shellTitle, "Define the command and parameters of the editor.", title, settings);
    }

    @Override
    public void validate(@NotNull InputField field) throws ValidationException {
        // Only the pattern field is checked here, and a null text is rejected.
        if ( field == filePattern && filePattern.getText() == null ) {
            throw new ValidationException();
        }
    }

    @Override
    protected void validateInput() throws ValidationException {
        super.validateInput();
        try {
            List values = commandEditor.getParts();
            // The command parts may refer only to the editor file type. A CommandException from
            // the check is rethrown as a ValidationException carrying its reason.
            commandEditor.checkParts(values, CollectionUtil.setOf(ExternalEditors.FILE_TYPE, new FileTypeId[0]), null);
        }
        catch(CommandException error) {
            throw new ValidationException(error.getReason());
        }
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite group = ControlFactory.createThemedPanel(parent);

        filePattern = ContextInfo.create("File Name Pattern", group);
        filePattern.setColumns(5);

        commandEditor = new CommandField(Collections.emptySet(), "Command", getShell(), group);
        commandEditor.setFileTypes(Collections.singletonList(ExternalEditors.FILE_TYPE));
        // Registration and validators come after both fields exist, because each step refers to
        // them.
        registerEditors(getEditorRegistry());
        filePattern.setValidator(validator);
        commandEditor.setValidator(validator);

        {
            // Each button goes in column 4, to the right of its widget in column 0. Rows of
            // default height separate the three field rows.
            LayoutBuilder layout = LayoutBuilder.forComposite(group);
            layout.addColumn2();
            layout.addColumnOfSecondaryWidth();
            layout.addFillColumn();
            layout.addColumnOfSecondaryWidth();
            layout.addFillColumn();

            layout.addWidgetSpan(filePattern, layout.addRow(), 0, 1, 3);
            layout.addRowOfDefaultHeight();
            layout.addWidgetAt(commandEditor.getCommandPart().getWidget(), layout.addRow(), 0);
            layout.addControl(commandEditor.getCommandPart().getButton(), layout.getLastRowIndex(), 4);
            layout.addRowOfDefaultHeight();
            layout.addWidgetAt(commandEditor.getParametersPart().getWidget(), layout.addRow(), 0);
            layout.addControl(commandEditor.getParametersPart().getButton(), layout.getLastRowIndex(), 4);
        }

        return group;
    }

    protected void loadData(@NotNull EditorCommand data) {
        filePattern.setText(data.getPattern());
        commandEditor.setCommandAndParameters(data.getCommand(), data.getParameters());
    }

    @Override
    protected void clearFields() {
        filePattern.clear();
    }

    protected void buildEditor(@Nullable EditorCommand initialValue, Consumer<EditorCommand> resultConsumer) {
        ResolvedCommand resolved = new ResolvedCommand();

        String pattern;
        try {
            pattern = filePattern.getText();
            // A null pattern ends the save with a message pointing to the * and ? wildcards.
            if ( pattern == null ) {
                throw new CommandException(filePattern, null, "No file name pattern configured.", "Use * or ? to match any or one arbitrary character.");
            }
            // Resolution runs against an empty map and fills resolved. A failure here takes the
            // same error path as a missing pattern.
            commandEditor.resolve(resolved, CollectionUtil.unmodifiable(Collections.emptyMap()));
        }
        catch(CommandException error) {
            // The error is reported against the dialog's shell, and the consumer is not called.
            ErrorReporter.reportError(error, getShell());
            return;
        }

        // When adding there is no entry yet, so a new EditorCommand is created. When editing, the
        // given entry is updated in place.
        if ( initialValue == null ) {
            initialValue = new EditorCommand();
        }
        initialValue.setPattern(pattern);
        // A successful resolve must yield a command, and assertNotNull enforces this before the
        // command is stored.
        initialValue.setCommand(Assertions.assertNotNull(resolved.getCommand()));
        initialValue.setParameters(resolved.getParameters());
        resultConsumer.accept(initialValue);
    }

    private void registerEditors(EditorRegistry registry) {
        registry.registerCheckingEditor(filePattern, this);
        commandEditor.registerCheckingEditors(registry);
    }

    @Override
    protected void save(@Nullable Object initialValue, Consumer resultConsumer) {
        buildEditor((EditorCommand) initialValue, resultConsumer);
    }

    @Override
    protected void load(@NotNull Object data) {
        loadData((EditorCommand) data);
    }
}
