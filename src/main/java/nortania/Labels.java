package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the text labels of dialogs, such as the hints below a field.
 */
public final class Labels {

    private Labels() {
    }

    /**
     * Creates a left-aligned label showing the text in the font.
     */
    @NotNull
    public static Label create(@NotNull String text, @NotNull Font font, @NotNull Composite parent) {
        final Label label = ControlFactory.createStyledLabel(text, SWT.LEFT, parent);
        label.setFont(font);
        return label;
    }
}
