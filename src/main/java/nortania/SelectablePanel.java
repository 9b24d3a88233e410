package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.app.gui.theme.ThemeSupport;

/**
 * A panel that can be shown as selected: with a selection colour its background (and that of its children) is
 * that colour, without one it has its normal background. The theme sets the colour for the skin class "selected".
 */
public class SelectablePanel extends Composite {
    @Nullable
    private Color selectionColor;

    public SelectablePanel(@NotNull Composite parent, int style) {
        super(parent, style);
        setBackgroundMode(SWT.INHERIT_FORCE);
    }

    public void setSelectionColor(@Nullable Color color) {
        if (color == null ? selectionColor == null : color.equals(selectionColor)) {
            return;
        }

        selectionColor = color;
        if (color != null) {
            ThemeSupport.overrideBackground(color, this);
        } else {
            ThemeSupport.restoreBackground(this);
        }
    }
}
