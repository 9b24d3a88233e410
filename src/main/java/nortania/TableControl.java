package nortania;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A table that can be placed in a layout through its control.
 */
public interface TableControl {

    @NotNull
    Control getControl();
}
