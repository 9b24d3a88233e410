package nortania;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fields of the command line of an external program: the command, with a button to pick the program, and its
 * parameters, with a button that inserts the placeholders of the paths (such as ${file}) the program is run with.
 */
public final class CommandField {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    /**
     * A row of the command field: the labeled text field and the button beside it.
     */
    public static final class Part {

        @NotNull
        private final ContextInfo widget;

        @NotNull
        private final Button button;

        Part(@NotNull ContextInfo widget, @NotNull Button button) {
            this.widget = widget;
            this.button = button;
        }

        /**
         * Return the label and the text field.
         */
        @NotNull
        public ContextInfo getWidget() {
            return widget;
        }

        @NotNull
        public Button getButton() {
            return button;
        }
    }

    @NotNull
    private final Part commandPart;

    @NotNull
    private final Part parametersPart;

    @NotNull
    private final List<FileTypeId> fileTypes = new ArrayList<>();

    /**
     * Create the two rows.
     *
     * @param fileTypes the placeholders the parameters may use.
     * @param label the label of the command.
     * @param shell the parent of the dialog that picks the program.
     * @param parent the parent of the fields.
     */
    public CommandField(@NotNull Set<FileTypeId> fileTypes, @NotNull String label, @NotNull Shell shell,
                        @NotNull Composite parent) {
        this.fileTypes.addAll(fileTypes);

        ContextInfo command = ContextInfo.create(label, parent);
        Button browse = ControlFactory.createPushOrToggleButton(false, parent);
        browse.setText("...");
        browse.addListener(SWT.Selection, (e) -> {
            FileDialog dialog = new FileDialog(shell, SWT.OPEN);
            String program = command.getText();
            if (program != null)
                dialog.setFileName(program);
            String selected = dialog.open();
            if (selected != null)
                command.setText(selected);
        });
        commandPart = new Part(command, browse);

        ContextInfo parameters = ContextInfo.create("Parameters", parent);
        Button insert = ControlFactory.createPushOrToggleButton(false, parent);
        insert.setText("Insert");
        insert.addListener(SWT.Selection, (e) -> showPlaceholderMenu(insert, parameters));
        parametersPart = new Part(parameters, insert);
        insert.setEnabled(!this.fileTypes.isEmpty());
    }

    /**
     * Set the placeholders the parameters may use; the button of the parameters inserts them.
     */
    public void setFileTypes(@NotNull Collection<FileTypeId> fileTypes) {
        this.fileTypes.clear();
        this.fileTypes.addAll(fileTypes);
        parametersPart.getButton().setEnabled(!this.fileTypes.isEmpty());
    }

    /**
     * Return the row of the command.
     */
    @NotNull
    public Part getCommandPart() {
        return commandPart;
    }

    /**
     * Return the row of the parameters.
     */
    @NotNull
    public Part getParametersPart() {
        return parametersPart;
    }

    /**
     * Set the command and its parameters; null empties a field.
     */
    public void setCommandAndParameters(@Nullable String command, @Nullable String parameters) {
        commandPart.getWidget().setText(command);
        parametersPart.getWidget().setText(parameters);
    }

    /**
     * Let the registry check that a command is entered.
     */
    public void registerCheckingEditors(@NotNull DialogPage.EditorRegistry registry) {
        ContextInfo command = commandPart.getWidget();
        registry.registerCheckingEditor(command, (field) -> {
            if (command.getText() == null)
                throw new ValidationException();
        });
    }

    /**
     * Let the validator check the input of the dialog whenever the command or the parameters change.
     */
    public void setValidator(@NotNull Listener validator) {
        commandPart.getWidget().setValidator(validator);
        parametersPart.getWidget().setValidator(validator);
    }

    /**
     * Return the entered command and parameters, trimmed (empty if nothing is entered).
     */
    @NotNull
    public List<String> getParts() {
        return Arrays.asList(commandPart.getWidget().getTrimmedText(),
            parametersPart.getWidget().getTrimmedText());
    }

    /**
     * Check the command and parameters of {@link #getParts()}: a command must be given, and the parameters may
     * only use the placeholders of the given file types and variables.
     *
     * @param parts the command and the parameters.
     * @param fileTypes the file types whose placeholders the parameters may use.
     * @param variables the names of further placeholders the parameters may use (to what they stand for), or
     *     null for none.
     *
     * @throws CommandException if the command or the parameters cannot be used.
     */
    public void checkParts(@NotNull List<String> parts, @NotNull Set<FileTypeId> fileTypes,
                           @Nullable Map<String, String> variables) throws CommandException {
        if (parts.get(0).isEmpty())
            throw new CommandException(commandPart.getWidget(), null, "No command configured.",
                "Enter the program to run, or pick it with the '...' button.");

        Set<String> known = new LinkedHashSet<>();
        for (FileTypeId fileType : fileTypes)
            known.add(fileType.getName());
        if (variables != null)
            known.addAll(variables.keySet());

        Matcher matcher = PLACEHOLDER.matcher(parts.get(1));
        while (matcher.find()) {
            if (!known.contains(matcher.group(1))) {
                StringBuilder allowed = new StringBuilder();
                for (String name : known)
                    allowed.append(allowed.length() > 0? ", " : "").append("${").append(name).append('}');
                throw new CommandException(parametersPart.getWidget(), null,
                    "The parameters use the unknown placeholder " + matcher.group() + ".",
                    known.isEmpty()? "The parameters cannot use placeholders here."
                        : "The parameters can use " + allowed + ".");
            }
        }
    }

    /**
     * Check the entered command and parameters against the file types of this field and the variables, and set
     * them to the resolved command.
     *
     * @throws CommandException if the command or the parameters cannot be used.
     */
    public void resolve(@NotNull ResolvedCommand resolved, @NotNull Map<String, String> variables)
        throws CommandException {
        List<String> parts = getParts();
        checkParts(parts, new LinkedHashSet<>(fileTypes), variables);
        resolved.set(parts.get(0), parts.get(1));
    }

    private void showPlaceholderMenu(@NotNull Button button, @NotNull ContextInfo parameters) {
        Menu menu = new Menu(button);
        for (FileTypeId fileType : fileTypes) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(fileType.getDisplayName() + "\t" + fileType.getPlaceholder());
            item.addListener(SWT.Selection, (e) -> {
                parameters.getControl().insert(fileType.getPlaceholder());
                parameters.getControl().setFocus();
            });
        }
        Rectangle bounds = button.getBounds();
        Point location = button.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
        menu.addListener(SWT.Hide, (e) -> menu.getDisplay().asyncExec(menu::dispose));
        menu.setLocation(location);
        menu.setVisible(true);
    }
}
