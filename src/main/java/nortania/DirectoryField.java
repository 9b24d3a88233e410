package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text field for the path of a directory, with its label and a button that lets the user pick the directory.
 * In a {@link LayoutBuilder} grid, {@link #getWidget()} takes the label column and the one two columns further, and
 * the button a column after that.
 */
public final class DirectoryField {

    @NotNull
    private final ContextInfo widget;

    @NotNull
    private final Button button;

    private final boolean absolute;

    private DirectoryField(@NotNull String label, boolean absolute, @NotNull String message, @NotNull Shell shell,
                           @NotNull Composite parent) {
        this.absolute = absolute;
        widget = ContextInfo.create(label, parent);
        button = ControlFactory.createPushOrToggleButton(false, parent);
        button.setText("...");
        button.addListener(SWT.Selection, (e) -> {
            DirectoryDialog dialog = new DirectoryDialog(shell);
            dialog.setMessage(message);
            Path current = getPath();
            if (current != null)
                dialog.setFilterPath(current.toString());
            String selected = dialog.open();
            if (selected != null)
                widget.setText(selected);
        });
    }

    /**
     * Create the label, the field and the button.
     *
     * @param label the text of the label.
     * @param absolute whether only an absolute path is valid.
     * @param message the message of the dialog that picks the directory.
     * @param shell the parent of that dialog.
     * @param parent the parent of the label, the field and the button.
     */
    @NotNull
    public static DirectoryField create(@NotNull String label, boolean absolute, @NotNull String message,
                                        @NotNull Shell shell, @NotNull Composite parent) {
        return new DirectoryField(label, absolute, message, shell, parent);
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

    /**
     * Return the entered path, trimmed.
     *
     * @throws ValidationException if no path is entered (without a message) or it is not a valid path.
     */
    @NotNull
    public String getText() throws ValidationException {
        String text = widget.getText();
        if (text == null)
            throw new ValidationException();
        Path path;
        try {
            path = Paths.get(text);
        } catch (InvalidPathException e) {
            throw new ValidationException("The directory is not a valid path.");
        }
        if (absolute && !path.isAbsolute())
            throw new ValidationException("The directory must be an absolute path.");
        return text;
    }

    /**
     * Return the entered path, or null if none or no valid one is entered.
     */
    @Nullable
    public Path getPath() {
        try {
            return Paths.get(getText());
        } catch (ValidationException e) {
            return null;
        }
    }

    /**
     * Set the path; null empties the field.
     */
    public void setText(@Nullable String path) {
        widget.setText(path);
    }

    /**
     * Let the validator check the input of the dialog whenever the path changes.
     */
    public void setValidator(@NotNull Listener validator) {
        widget.setValidator(validator);
    }
}
