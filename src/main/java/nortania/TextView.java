package nortania;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Текстовый просмотрщик с линиями.
 *
 */
public interface TextView extends LineSource {
    void runAction();

    void setCaretLine(int line);

    String getSelectedText();

    int getCharCount();

    Point getSelection();

    /**
     * The selected length is end minus start, so end is exclusive.
     */
    void setSelection(int start, int end);

    /** Индекс линии для смещения. Вернет -1 при недопустимом смещении. */
    int getLineAtOffset(int offset);

    /** Смещение начала линии. Для линии, равной числу линий, вернет число символов. Вернет -1 для линии вне
     * диапазона. */
    int getOffsetAtLine(int line);

    @NotNull
    Control getControl();
}
