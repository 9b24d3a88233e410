package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * A text field whose input is hidden, such as a passphrase, with a label in front of it.
 */
public class PasswordField extends LabeledControl<Text> {

    public PasswordField(@NotNull String label, @NotNull Composite parent) {
        super(label, parent, p -> ControlFactory.createTextWithStyle(p, SWT.BORDER | SWT.PASSWORD));
    }

    /**
     * Return the entered text as it is; empty if nothing is entered.
     */
    @NotNull
    public String getText() {
        return control.getText();
    }

    /**
     * Empty the field and put the focus into it.
     */
    public void clear() {
        control.setText("");
        control.setFocus();
    }

    /**
     * Lets the input give the label a mnemonic.
     */
    public void setSearchInput(@NotNull SearchInput input) {
        input.add(label);
    }
}
