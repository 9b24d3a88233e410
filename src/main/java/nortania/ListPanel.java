package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A panel that stacks its children as the rows of a list; the theme gives it (and them) the list colours.
 */
public class ListPanel extends Composite {

    public ListPanel(@NotNull Composite parent, int style) {
        super(parent, style);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
        setBackgroundMode(SWT.INHERIT_FORCE);
    }
}
