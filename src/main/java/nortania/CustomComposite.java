package nortania;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A composite that draws (part of) itself. Themes style it by its own hook (BaseTheme.applyToCustomComposite).
 */
public class CustomComposite extends Composite {
    public CustomComposite(@NotNull Composite parent, int style) {
        super(parent, style);
    }
}
