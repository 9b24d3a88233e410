package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The label of a viewer window that names the encoding of the shown file ("UTF-8", "Binary" ...).
 */
public final class EncodingCombo {
    @NotNull
    private final LabelFactory label;

    /**
     * @param longestName the text whose width the label keeps, so that the layout does not change with the name
     */
    EncodingCombo(@NotNull LabelFactory label, @NotNull String longestName) {
        this.label = label;
        Control control = label.getLabel();
        label.setText(longestName);
        Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Layouts.setSizeOverride(control, size);
        label.setText("");
    }

    /**
     * Shows the name of the encoding.
     */
    public void select(@NotNull String name) {
        label.setText(name);
    }
}
