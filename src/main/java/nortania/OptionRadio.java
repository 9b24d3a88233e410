package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A radio button of an {@link OptionGroup}, e.g. "Compare" and "Profiles" of the welcome dialog, or "Files" and
 * "Directories": selecting it clears the group's other options and tells the change listeners.
 */
public final class OptionRadio implements InputField, PanelControl {

    private final OptionGroup group;
    private final Button button;
    private final List<EditorChangeListener> listeners = new ArrayList<>();

    public OptionRadio(@NotNull String label, @NotNull OptionGroup group, @NotNull Composite parent) {
        this.group = group;
        button = new Button(parent, SWT.RADIO);
        button.setText(label);
        button.addListener(SWT.Selection, event -> {
            if (button.getSelection()) {
                select();
            }
        });
        group.add(this);
        if (group.getSelected() == null) {
            button.setSelection(true);
        }
    }

    /**
     * Enables or disables the options.
     */
    public static void enableAll(boolean enabled, @NotNull OptionRadio... options) {
        for (OptionRadio option : options) {
            option.setEnabled(enabled);
        }
    }

    public boolean isSelected() {
        return !button.isDisposed() && button.getSelection();
    }

    /**
     * Selects this option, clears the others of the group and tells the listeners.
     */
    public void select() {
        group.select(this);
        for (EditorChangeListener listener : new ArrayList<>(listeners)) {
            listener.editorChanged(this);
        }
    }

    void setSelectedState(boolean selected) {
        if (!button.isDisposed() && button.getSelection() != selected) {
            button.setSelection(selected);
        }
    }

    public void addChangeListener(@NotNull EditorChangeListener listener) {
        listeners.add(listener);
    }

    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    /**
     * Gives the option's label a mnemonic of the dialog.
     */
    public void register(@NotNull SearchInput input) {
        input.add(button);
    }

    @NotNull
    @Override
    public Control getLabel() {
        return button;
    }

    @NotNull
    @Override
    public Control getControl() {
        return button;
    }

    @Nullable
    @Override
    public String getText() {
        return button.getText();
    }
}
