package nortania;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * A control with a label in front of it: makes the label, its text translated, and then the control in the parent.
 *
 * @param <C> the type of the control
 */
public abstract class LabeledControl<C extends Control> implements LabeledWidget {

    @NotNull
    protected final Label label;

    @NotNull
    protected final C control;

    protected LabeledControl(@NotNull String label, @NotNull Composite parent,
                             @NotNull Function<Composite, C> createControl) {
        this.label = ControlFactory.createTextLabel(
            Translations.translateNonNull(label, ComponentType.label, parent), parent);
        control = createControl.apply(parent);
    }

    @NotNull
    @Override
    public Label getLabel() {
        return label;
    }

    @NotNull
    @Override
    public C getControl() {
        return control;
    }
}
