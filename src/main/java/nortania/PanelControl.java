package nortania;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A panel built of several controls, placed in a layout by its top control.
 */
public interface PanelControl {
    @NotNull
    Control getControl();
}
