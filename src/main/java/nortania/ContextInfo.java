package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text field with a label in front of it.
 */
public class ContextInfo extends LabeledControl<Text> implements InputField {

    /**
     * Create the label and the text field.
     *
     * @param label the text of the label.
     * @param multiLine whether the field takes several, wrapped lines.
     * @param parent the parent of the label and the field.
     */
    public ContextInfo(@NotNull String label, boolean multiLine,
                       @NotNull Composite parent) {
        super(label, parent, p -> multiLine? ControlFactory.createTextField(true, true, p)
            : ControlFactory.createTextWithStyle(p, SWT.BORDER));
        this.multiLine = multiLine;
    }

    /**
     * Create a single-line text field with its label.
     */
    @NotNull
    public static ContextInfo create(@NotNull String label, @NotNull Composite parent) {
        return new ContextInfo(label, false, parent);
    }

    /**
     * Make the field as wide as the given number of average characters.
     */
    public void setColumns(int columns) {
        int width = columns * CompositeMetrics.getCharWidth(control);
        Layouts.setSizeOverride(control, control.computeSize(width, SWT.DEFAULT));
    }

    /**
     * Set the text of the field; null empties it.
     */
    public void setText(@Nullable String value) {
        control.setText(value != null? value : "");
    }

    /**
     * Return the entered text, trimmed, or null if it is empty.
     */
    @Override
    @Nullable
    public String getText() {
        String value = control.getText().trim();
        return value.isEmpty()? null : value;
    }

    /**
     * Return the entered text, trimmed; empty if nothing is entered.
     */
    @NotNull
    public String getTrimmedText() {
        return control.getText().trim();
    }

    /**
     * Empty the field.
     */
    public void clear() {
        control.setText("");
    }

    /**
     * Select the characters from start (inclusive) to end (exclusive).
     */
    public void select(int start, int end) {
        control.setSelection(start, end);
    }

    /**
     * Select the whole control.
     */
    public void selectAll() {
        control.selectAll();
    }

    /**
     * Show the hint in the empty field, such as what leaving it empty means.
     */
    public void setHint(@NotNull String hint) {
        control.setMessage(hint);
    }

    /**
     * Lets the input give the label a mnemonic.
     */
    public void setContext(@NotNull SearchInput input) {
        input.add(label);
    }

    /**
     * Let the validator check the input of the dialog whenever the text
     * changes.
     */
    public void setValidator(@NotNull Listener validator) {
        control.addListener(SWT.Modify, validator);
    }

    /**
     * Return the entered text as it is.
     */
    @NotNull
    public String getTextValue() {
        return control.getText();
    }

    @Override
    public boolean isGrowVertical() {
        return multiLine;
    }

    private final boolean multiLine;
}
