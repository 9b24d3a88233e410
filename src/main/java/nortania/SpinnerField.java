package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A field for a whole number within a range, with a label in front of it. {@link #getControl()} is the labeled
 * spinner to place in a {@link LayoutBuilder} grid or to register for checking.
 */
public class SpinnerField {

    @NotNull
    private final Label label;

    @NotNull
    private final Spinner spinner;

    @NotNull
    private final InputField widget = new InputField() {
        @Nullable
        @Override
        public String getText() {
            String text = spinner.getText().trim();
            return text.isEmpty() ? null : text;
        }

        @NotNull
        @Override
        public Label getLabel() {
            return label;
        }

        @NotNull
        @Override
        public Spinner getControl() {
            return spinner;
        }
    };

    /**
     * Create the label and the spinner.
     *
     * @param label the text of the label.
     * @param parent the parent of the label and the spinner.
     * @param minimum the smallest value.
     * @param maximum the largest value.
     */
    public SpinnerField(@NotNull String label, @NotNull Composite parent, int minimum, int maximum) {
        this.label = ControlFactory.createTextLabel(
            Translations.translateNonNull(label, ComponentType.label, parent), parent);
        spinner = new Spinner(parent, SWT.BORDER);
        spinner.setValues(minimum, minimum, maximum, 0, 1, 10);
    }

    /**
     * Return the label and the spinner.
     */
    @NotNull
    public InputField getControl() {
        return widget;
    }

    public int getValue() {
        return spinner.getSelection();
    }

    /**
     * Set the value; one outside the range is set to the nearest bound.
     */
    public void setValue(int value) {
        spinner.setSelection(value);
    }

    /**
     * Show the message as the tool tip of the spinner, to tell the user what is wrong with the value.
     */
    public void setError(@NotNull String message) {
        spinner.setToolTipText(message);
    }

    /**
     * Lets the input give the label a mnemonic.
     */
    public void setSearchInput(@NotNull SearchInput input) {
        input.add(label);
    }
}
