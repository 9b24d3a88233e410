/*
 * Turns left-button mouse events and Ctrl-key shortcuts on the viewer into changes of the shared
 * SelectionController's selection. A press and a release each map the pointer to a FileMarker
 * through markerAt. The release then extends the selection from selStart, which the press has just
 * set. The press must therefore come first.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Mouse and key input of the viewer's text: press sets the selection's start, release its end, a double click
 * selects a word, Ctrl+C copies the selection, Ctrl+A selects the whole text (the end of a file not yet read is
 * scanned for first).
 */
final class InputListener implements Listener {
    /**
     * Holds the selection, view, entries and scroll position read here; every selection change
     * goes through it.
     */
    private final SelectionController controller;

    InputListener(@NotNull SelectionController controller) {
        this.controller = controller;
    }

    @Override
    public void handleEvent(Event event) {
        switch (event.type) {
            case SWT.MouseDown:
                if (event.button == 1) mouseDown(event);
                break;
            case SWT.MouseUp:
                if (event.button == 1) mouseUp(event);
                break;
            case SWT.KeyDown:
                // MOD1 is Ctrl, or Cmd on macOS; doit = false stops the key from getting its
                // default handling.
                if ((event.stateMask & SWT.MOD1) != 0 && (event.keyCode == 'c' || event.keyCode == SWT.INSERT)) {
                    controller.copySelection();
                    event.doit = false;
                } else if ((event.stateMask & SWT.MOD1) != 0 && event.keyCode == 'a') {
                    controller.refresh();
                    event.doit = false;
                }
                break;
            default:
                break;
        }
    }

    private void mouseDown(Event event) {
        FileMarker at = markerAt(event.x, event.y);
        if (at == null) return;
        // A double click selects the word around the clicked column, with both ends on the clicked
        // line.
        if (event.count == 2) {
            String text = lineText(event.x, event.y);
            int start = SelectionController.WORD_FILTER.wordStart(text, at.offset);
            int end = SelectionController.WORD_FILTER.wordEnd(text, at.offset);
            controller.setSelection(at.linePosition, start, at.linePosition, end);
        } else if ((event.stateMask & SWT.SHIFT) != 0) {
            controller.setSelection(controller.selStart.linePosition, controller.selStart.offset, at.linePosition, at.offset);
        } else {
            controller.setSelection(at.linePosition, at.offset, at.linePosition, at.offset);
        }
        controller.repaint();
    }

    private void mouseUp(Event event) {
        // The release of a double click is ignored; otherwise it would shrink the word selection
        // to end at the click point.
        if (event.count == 2) return;
        FileMarker at = markerAt(event.x, event.y);
        if (at == null) return;
        controller.setSelection(controller.selStart.linePosition, controller.selStart.offset, at.linePosition, at.offset);
        controller.repaint();
    }

    @Nullable
    private FileMarker markerAt(int x, int y) {
        TextViewer view = controller.view;
        if (view == null) return null;
        Pair hit = view.hitTest(x, y);
        Point cell = (Point) hit.first;
        // The row is counted from the scroll position; a negative value means no entry is shown
        // there, such as below the text's end.
        long pos = controller.entries.valueAt(controller.scrollPosition, cell.y);
        if (pos < 0) {
            TimedText last = controller.entries.last();
            if (last == null) return null;
            // Such a click lands at the end of the last entry; with no entries there is nothing to
            // mark.
            return new FileMarker(last.start, last.text.length());
        }
        return new FileMarker(pos, cell.x);
    }

    @NotNull
    private String lineText(int x, int y) {
        TextViewer view = controller.view;
        return view == null ? "" : String.valueOf(view.hitTest(x, y).second);
    }
}
