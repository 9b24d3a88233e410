package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text field with a label in front of it.
 */
public class ContextInfo implements InputField {

    /**
     * Create the label and the text field.
     *
     * @param label the text of the label.
     * @param multiLine whether the field takes several, wrapped lines.
     * @param parent the parent of the label and the field.
     */
    public ContextInfo(@NotNull String label, boolean multiLine,
                       @NotNull Composite parent) {
        this.label = ControlFactory.createTextLabel(
            Translations.translateNonNull(label, ComponentType.label, parent),
            parent);
        this.multiLine = multiLine;
        text = multiLine? ControlFactory.createTextField(true, true, parent)
            : ControlFactory.createTextWithStyle(parent, SWT.BORDER);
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
        int width = columns * CompositeMetrics.getCharWidth(text);
        Layouts.setSizeOverride(text, text.computeSize(width, SWT.DEFAULT));
    }

    /**
     * Set the text of the field; null empties it.
     */
    public void setText(@Nullable String value) {
        text.setText(value != null? value : "");
    }

    /**
     * Return the entered text, trimmed, or null if it is empty.
     */
    @Override
    @Nullable
    public String getText() {
        String value = text.getText().trim();
        return value.isEmpty()? null : value;
    }

    /**
     * Return the entered text, trimmed; empty if nothing is entered.
     */
    @NotNull
    public String getTrimmedText() {
        return text.getText().trim();
    }

    /**
     * Empty the field.
     */
    public void clear() {
        text.setText("");
    }

    /**
     * Select the characters from start (inclusive) to end (exclusive).
     */
    public void select(int start, int end) {
        text.setSelection(start, end);
    }

    /**
     * Select the whole text.
     */
    public void selectAll() {
        text.selectAll();
    }

    /**
     * Show the hint in the empty field, such as what leaving it empty means.
     */
    public void setHint(@NotNull String hint) {
        text.setMessage(hint);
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
        text.addListener(SWT.Modify, validator);
    }

    /**
     * Return the entered text as it is.
     */
    @NotNull
    public String getTextValue() {
        return text.getText();
    }

    @Override
    @NotNull
    public Label getLabel() {
        return label;
    }

    @Override
    @NotNull
    public Text getControl() {
        return text;
    }

    @Override
    public boolean isGrowVertical() {
        return multiLine;
    }

    @NotNull
    private final Label label;

    @NotNull
    private final Text text;

    private final boolean multiLine;
}
