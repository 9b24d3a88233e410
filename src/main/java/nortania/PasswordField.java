package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * A text field whose input is hidden, such as a passphrase, with a label in front of it.
 */
public class PasswordField implements LabeledWidget {

    @NotNull
    private final Label label;

    @NotNull
    private final Text text;

    public PasswordField(@NotNull String label, @NotNull Composite parent) {
        this.label = ControlFactory.createTextLabel(
            Translations.translateNonNull(label, ComponentType.label, parent), parent);
        text = ControlFactory.createTextWithStyle(parent, SWT.BORDER | SWT.PASSWORD);
    }

    /**
     * Return the entered text as it is; empty if nothing is entered.
     */
    @NotNull
    public String getText() {
        return text.getText();
    }

    /**
     * Empty the field and put the focus into it.
     */
    public void clear() {
        text.setText("");
        text.setFocus();
    }

    /**
     * Lets the input give the label a mnemonic.
     */
    public void setSearchInput(@NotNull SearchInput input) {
        input.add(label);
    }

    @NotNull
    @Override
    public Label getLabel() {
        return label;
    }

    @NotNull
    @Override
    public Text getControl() {
        return text;
    }
}
