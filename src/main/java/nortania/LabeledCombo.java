package nortania;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An editable combo box with a label in front of it: a text field whose drop-down list offers earlier or likely
 * values.
 */
public class LabeledCombo extends LabeledControl<Combo> implements InputField {

    public LabeledCombo(@NotNull String label, @NotNull Composite parent) {
        super(label, parent, ControlFactory::createDropDownCombo);
    }

    /**
     * Make the field as wide as the given number of average characters.
     */
    public void setColumns(int columns) {
        int width = columns * CompositeMetrics.getCharWidth(control);
        Layouts.setSizeOverride(control, control.computeSize(width, SWT.DEFAULT));
    }

    /**
     * Set the values of the drop-down list and the text of the field.
     *
     * @param items the values of the list.
     * @param text the text of the field, or null to leave it empty.
     */
    public void setItems(@NotNull List<String> items, @Nullable String text) {
        control.setItems(items.toArray(new String[0]));
        control.setText(text != null ? text : "");
    }

    /**
     * Return the entered text, trimmed, or null if it is empty.
     */
    @Nullable
    @Override
    public String getText() {
        String value = control.getText().trim();
        return value.isEmpty() ? null : value;
    }

    /**
     * Set the text of the field.
     */
    public void setText(@NotNull String text) {
        control.setText(text);
    }

    @NotNull
    public Combo getCombo() {
        return control;
    }

    /**
     * Lets the input give the label a mnemonic.
     */
    public void setSearchInput(@NotNull SearchInput input) {
        input.add(label);
    }
}
