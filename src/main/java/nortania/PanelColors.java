package nortania;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Colours of a compare panel's frame: what is painted in the gaps between its panes.
 */
public interface PanelColors {
    /**
     * The colour of the gaps and separator lines drawn on the given composite.
     */
    @NotNull
    Color getParentBackground(@NotNull Composite composite);
}
