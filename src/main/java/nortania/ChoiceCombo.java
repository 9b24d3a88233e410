package nortania;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * A read-only combo box with a label in front of it: a choice of one of fixed values.
 */
public class ChoiceCombo extends LabeledControl<Combo> {

    public ChoiceCombo(@NotNull String label, @NotNull Composite parent) {
        super(label, parent, ControlFactory::createReadOnlyCombo);
    }

    /**
     * Set the values to choose from; the first one is selected.
     */
    public void setItems(@NotNull List<String> items) {
        control.setItems(items.toArray(new String[0]));
        if (!items.isEmpty()) {
            control.select(0);
        }
    }

    /**
     * @return the index of the selected value, or -1 if none is selected
     */
    public int getSelectedIndex() {
        return control.getSelectionIndex();
    }

    /**
     * @param listener called when the user selects a value
     */
    public void setOnSelect(@NotNull Listener listener) {
        control.addListener(SWT.Selection, listener);
    }
}
