package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a control (a button, a check box, ...) on a parent composite.
 */
public interface ComponentFactory {

    /**
     * Create the control on the parent.
     *
     * @param parent the composite to create the control on.
     *
     * @return the created control.
     */
    @NotNull
    Object createComponent(@NotNull Object parent);
}
