package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A check box with its label, for a {@link LayoutBuilder} grid.
 */
public class CheckBox implements TableControl {

    @NotNull
    private final Button button;

    public CheckBox(@NotNull String label, @NotNull Composite parent) {
        button = ControlFactory.createCheckBox(label, parent);
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    public void setSelected(boolean selected) {
        button.setSelection(selected);
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    /**
     * Calls the listener whenever the user checks or unchecks the box.
     */
    public void addListener(@NotNull Runnable listener) {
        button.addListener(SWT.Selection, event -> listener.run());
    }

    /**
     * Lets the input give the check box a mnemonic.
     */
    public void setSearchInput(@NotNull SearchInput input) {
        input.add(button);
    }

    @NotNull
    @Override
    public Control getControl() {
        return button;
    }
}
