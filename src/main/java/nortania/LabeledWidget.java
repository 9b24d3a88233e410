package nortania;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A control with a label in front of it; {@link LayoutBuilder} places the label in one column and the control two
 * columns further.
 */
public interface LabeledWidget {
    @NotNull
    Control getLabel();

    @NotNull
    Control getControl();

    /**
     * Returns whether the control takes all the height of its row (e.g. a multi-line text); by default it keeps its
     * preferred height.
     */
    default boolean isGrowVertical() {
        return false;
    }
}
