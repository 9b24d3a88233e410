/*
 * Creates a label and a read-only single-line text next to each other in the parent and hands both
 * to the grid as a LabeledWidget. Unlike LabeledControl, the label text is not translated; a colon
 * is appended to it. The text stays empty unless the three-argument factory or setText fills it.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

/**
 * A read-only text with a label in front of it, e.g. "Target Directory: /home/x"; the text can be selected and
 * copied.
 */
public final class LabeledText implements LabeledWidget {

    private final Label label;
    private final Text text;

    private LabeledText(@NotNull String label, @NotNull Composite parent) {
        // The colon is added here, so callers pass the bare name: "Target Directory" is shown as
        // "Target Directory:".
        this.label = ControlFactory.createTextLabel(label + ":", parent);
        this.text = new Text(parent, SWT.READ_ONLY | SWT.SINGLE);
    }

    @NotNull
    public static LabeledText create(@NotNull String label, @NotNull Composite parent) {
        return new LabeledText(label, parent);
    }

    @NotNull
    public static LabeledText create(@NotNull String label, @NotNull String value, @NotNull Composite parent) {
        final LabeledText result = new LabeledText(label, parent);
        // The constructor only creates the widgets, so the value is set afterwards on the new
        // instance.
        result.setText(value);
        return result;
    }

    public void setText(@NotNull String value) {
        text.setText(value);
    }

    @NotNull
    @Override
    public Control getLabel() {
        return label;
    }

    @NotNull
    @Override
    public Control getControl() {
        return text;
    }
}
