package nortania;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An editable combo box with a label in front of it: a text field whose drop-down list offers earlier or likely
 * values.
 */
public class LabeledCombo implements InputField {

    @NotNull
    private final Label label;

    @NotNull
    private final Combo combo;

    public LabeledCombo(@NotNull String label, @NotNull Composite parent) {
        this.label = ControlFactory.createTextLabel(
            Translations.translateNonNull(label, ComponentType.label, parent), parent);
        combo = ControlFactory.createDropDownCombo(parent);
    }

    /**
     * Make the field as wide as the given number of average characters.
     */
    public void setColumns(int columns) {
        int width = columns * CompositeMetrics.getCharWidth(combo);
        Layouts.setSizeOverride(combo, combo.computeSize(width, SWT.DEFAULT));
    }

    /**
     * Set the values of the drop-down list and the text of the field.
     *
     * @param items the values of the list.
     * @param text the text of the field, or null to leave it empty.
     */
    public void setItems(@NotNull List<String> items, @Nullable String text) {
        combo.setItems(items.toArray(new String[0]));
        combo.setText(text != null ? text : "");
    }

    /**
     * Return the entered text, trimmed, or null if it is empty.
     */
    @Nullable
    @Override
    public String getText() {
        String value = combo.getText().trim();
        return value.isEmpty() ? null : value;
    }

    /**
     * Set the text of the field.
     */
    public void setText(@NotNull String text) {
        combo.setText(text);
    }

    @NotNull
    public Combo getCombo() {
        return combo;
    }

    @NotNull
    @Override
    public Label getLabel() {
        return label;
    }

    @NotNull
    @Override
    public Combo getControl() {
        return combo;
    }

    /**
     * Lets the input give the label a mnemonic.
     */
    public void setSearchInput(@NotNull SearchInput input) {
        input.add(label);
    }
}
