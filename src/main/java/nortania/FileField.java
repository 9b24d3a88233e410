package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text field for the path of a file, with its label and a button that lets the user choose the file. In a
 * {@link LayoutBuilder} grid, the label of {@link #getTextField()} takes one column, and {@link #getBrowseButton()}
 * the text field two columns further and the button two columns after that.
 */
public final class FileField {

    @NotNull
    private final ContextInfo textField;

    @NotNull
    private final Button button;

    @NotNull
    private final LabeledWidget browseWidget = new LabeledWidget() {
        @NotNull
        @Override
        public Control getLabel() {
            return textField.getControl();
        }

        @NotNull
        @Override
        public Control getControl() {
            return button;
        }
    };

    private FileField(@NotNull String label, @NotNull FileChooserOptions options, @NotNull Composite parent) {
        textField = ContextInfo.create(label, parent);
        button = ControlFactory.createPushOrToggleButton(false, parent);
        button.setText("...");
        button.addListener(SWT.Selection, (e) -> {
            String selected = options.open(button.getShell(), textField.getText());
            if (selected != null) {
                textField.setText(selected);
            }
        });
    }

    /**
     * Create the label, the field and the button.
     *
     * @param label the text of the label.
     * @param options how the chooser of the button opens.
     * @param context the context of the dialog the field is on; the chooser opens over the window of the field.
     * @param parent the parent of the label, the field and the button.
     */
    @NotNull
    public static FileField create(@NotNull String label, @NotNull FileChooserOptions options,
                                   @NotNull PanelContext context, @NotNull Composite parent) {
        return new FileField(label, options, parent);
    }

    /**
     * Return the label and the text field.
     */
    @NotNull
    public InputField getTextField() {
        return textField;
    }

    /**
     * Return the text field (as the label) and the button that chooses the file (as the control).
     */
    @NotNull
    public LabeledWidget getBrowseButton() {
        return browseWidget;
    }

    /**
     * Return the entered path, trimmed, or null if nothing is entered.
     */
    @Nullable
    public String getText() {
        return textField.getText();
    }

    /**
     * Return the entered path, or null if none or no valid one is entered.
     */
    @Nullable
    public Path getPath() {
        String text = getText();
        if (text == null) {
            return null;
        }
        try {
            return Paths.get(text);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    /**
     * Set the path; null empties the field.
     */
    public void setText(@Nullable Path path) {
        textField.setText(path != null ? path.toString() : null);
    }

    /**
     * Lets the input give the label and the button mnemonics.
     */
    public void setSearchInput(@NotNull SearchInput input) {
        input.add(textField.getLabel());
        input.add(button);
    }
}
