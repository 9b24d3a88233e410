package nortania;

import org.eclipse.swt.graphics.Color;

/**
 * Gives the foreground colour of each character of a line.
 */
interface LineColorFunction {
    /**
     * @param line   the line
     * @param length the line's length
     * @return one colour per character (null entries: the widget's foreground)
     */
    Color[] colorsOf(int line, int length, LineStyleContext context);
}
