package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Gives buttons that offer alternatives of one choice, such as two affirmation buttons of a dialog, the same size.
 */
public final class ButtonSupport {

    private static final String KEY = ButtonSupport.class.getName();

    private ButtonSupport() {
    }

    /**
     * Make the button as wide as the widest of the buttons configured before it on the same parent, and those as wide
     * as it, if it is wider.
     */
    @SuppressWarnings("unchecked")
    public static void configure(@NotNull Button button) {
        Composite parent = button.getParent();
        List<Button> buttons = (List<Button>) parent.getData(KEY);
        if (buttons == null) {
            buttons = new ArrayList<>();
            parent.setData(KEY, buttons);
        }
        buttons.add(button);

        int width = 0;
        int height = 0;
        for (Button each : buttons) {
            Point size = each.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            width = Math.max(width, size.x);
            height = Math.max(height, size.y);
        }
        for (Button each : buttons) {
            Layouts.setSizeOverride(each, new Point(width, height));
        }
    }
}
