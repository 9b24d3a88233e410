package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows short messages over a control (like the viewer's "No text found."), one at a time: a new message
 * replaces the one shown; a message goes away after a few seconds, on a click or when the control is disposed.
 */
final class ListenerList {
    private static final int SHOW_MILLIS = 2500;

    @Nullable private Shell current;

    ListenerList() {
    }

    /**
     * @param text the message.
     * @param anchor the half of the control over whose middle the message is put.
     * @param warning whether the message is shown as a warning (in the warning colors).
     * @param control the control.
     * @param onClose run when the message goes away.
     */
    void showMessage(@NotNull String text, @NotNull Anchor anchor, boolean warning, @NotNull Control control,
            @NotNull Runnable onClose) {
        if (control.isDisposed()) return;
        close();

        Shell shell = new Shell(control.getShell(), SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
        shell.setLayout(new FillLayout());
        Label label = new Label(shell, SWT.CENTER);
        label.setText(text);
        int bg = warning ? SWT.COLOR_INFO_BACKGROUND : SWT.COLOR_LIST_SELECTION;
        int fg = warning ? SWT.COLOR_INFO_FOREGROUND : SWT.COLOR_LIST_SELECTION_TEXT;
        shell.setBackground(control.getDisplay().getSystemColor(bg));
        label.setBackground(control.getDisplay().getSystemColor(bg));
        label.setForeground(control.getDisplay().getSystemColor(fg));

        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        size.x += 16;
        size.y += 8;
        Point area = control.getSize();
        int y = anchor == Anchor.TOP_HALF ? area.y / 4 : area.y * 3 / 4;
        Point at = control.toDisplay((area.x - size.x) / 2, y - size.y / 2);
        shell.setBounds(at.x, at.y, size.x, size.y);

        Runnable closer = () -> {
            if (!shell.isDisposed()) shell.dispose();
        };
        label.addListener(SWT.MouseDown, e -> closer.run());
        shell.addListener(SWT.Dispose, e -> {
            if (current == shell) current = null;
            onClose.run();
        });
        control.addListener(SWT.Dispose, e -> closer.run());
        current = shell;
        shell.setVisible(true);
        control.getDisplay().timerExec(SHOW_MILLIS, closer);
    }

    /**
     * Closes the message shown, if any.
     */
    void close() {
        Shell shell = current;
        current = null;
        if (shell != null && !shell.isDisposed()) shell.dispose();
    }
}
