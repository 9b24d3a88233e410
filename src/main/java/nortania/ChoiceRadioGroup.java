package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * A yes/no choice shown as two radio buttons under a label, e.g. "On startup show: File Manager / Welcome
 * window"; its value is true when the first button is selected.
 */
public final class ChoiceRadioGroup implements LabeledWidget {

    private final Label label;
    private final Composite buttons;
    private final Button trueButton;
    private final Button falseButton;

    private ChoiceRadioGroup(@NotNull Label label, @NotNull Composite buttons, @NotNull Button trueButton,
                             @NotNull Button falseButton) {
        this.label = label;
        this.buttons = buttons;
        this.trueButton = trueButton;
        this.falseButton = falseButton;
    }

    /**
     * Creates the label and the two buttons in the parent.
     *
     * @param border the frame drawn around the buttons.
     * @param vertical whether the buttons are one below the other, else side by side.
     */
    @NotNull
    public static ChoiceRadioGroup create(@NotNull String labelText, @NotNull String trueText,
                                          @NotNull String falseText, @NotNull GroupBorder border, boolean vertical,
                                          @NotNull Composite parent) {
        final Label label = new Label(parent, SWT.NONE);
        label.setText(labelText + ":");
        final Composite buttons = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(vertical ? 1 : 2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        buttons.setLayout(layout);
        final Button trueButton = new Button(buttons, SWT.RADIO);
        trueButton.setText(trueText);
        final Button falseButton = new Button(buttons, SWT.RADIO);
        falseButton.setText(falseText);
        border.attach(buttons);
        return new ChoiceRadioGroup(label, buttons, trueButton, falseButton);
    }

    public void setValue(boolean value) {
        trueButton.setSelection(value);
        falseButton.setSelection(!value);
    }

    public boolean getValue() {
        return trueButton.getSelection();
    }

    /**
     * Lets the input give the label and the buttons their mnemonics.
     */
    public void setSearchInput(@NotNull SearchInput input) {
        input.add(label);
        input.add(trueButton);
        input.add(falseButton);
    }

    @NotNull
    @Override
    public Control getLabel() {
        return label;
    }

    @NotNull
    @Override
    public Control getControl() {
        return buttons;
    }
}
