package nortania;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * The text widget of a compare pane.
 */
class DiffStyledText extends StyledText {
    DiffStyledText(Composite parent, int style) {
        super(parent, style);
    }

    /** @return the text of the line, without its line end */
    String getLineText(int line) {
        return getLine(line);
    }
}
