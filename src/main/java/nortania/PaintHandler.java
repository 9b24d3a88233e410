/*
 * Paint listener that hands each paint event's graphics context to the viewer's paintLines, which
 * does all the drawing.
 */
package nortania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the lines of a text viewer.
 */
final class PaintHandler implements Listener {
    private final TextViewer viewer;

    PaintHandler(@NotNull TextViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void handleEvent(Event event) {
        viewer.paintLines(event.gc);
    }
}
