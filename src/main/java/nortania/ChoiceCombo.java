package nortania;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * A read-only combo box with a label in front of it: a choice of one of fixed values.
 */
public class ChoiceCombo implements LabeledWidget {

    @NotNull
    private final Label label;

    @NotNull
    private final Combo combo;

    public ChoiceCombo(@NotNull String label, @NotNull Composite parent) {
        this.label = ControlFactory.createTextLabel(
            Translations.translateNonNull(label, ComponentType.label, parent), parent);
        combo = ControlFactory.createReadOnlyCombo(parent);
    }

    /**
     * Set the values to choose from; the first one is selected.
     */
    public void setItems(@NotNull List<String> items) {
        combo.setItems(items.toArray(new String[0]));
        if (!items.isEmpty()) {
            combo.select(0);
        }
    }

    /**
     * @return the index of the selected value, or -1 if none is selected
     */
    public int getSelectedIndex() {
        return combo.getSelectionIndex();
    }

    /**
     * @param listener called when the user selects a value
     */
    public void setOnSelect(@NotNull Listener listener) {
        combo.addListener(SWT.Selection, listener);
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
}
