package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A small notification window: a message with a close button, which slides
 * up into the bottom right corner of its parent window.
 */
public abstract class NotificationPopup {

    /**
     * @param parent the window the notification belongs to.
     * @param closeable whether it has a close button; if not, only
     *     {@link #close()} closes it.
     */
    public NotificationPopup(@NotNull Shell parent, boolean closeable) {
        this.parent = parent;
        this.closeable = closeable;
    }

    /**
     * Show the notification; it stays until the user closes it or
     * {@link #close()} is called.
     */
    public void open() {
        shell = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
        shell.setLayout(new org.eclipse.swt.layout.FillLayout());
        Composite panel = ControlFactory.createThemedPanel(shell);

        Control text = createContent(panel);

        Margins margins = Theme.getInstance().getMargins(panel);
        LayoutBuilder g = LayoutBuilder.forComposite(panel);
        g.addColumn(margins.left);
        int textColumn = g.addFillColumn();
        g.addColumn(Theme.getInstance().getSpacing());
        int buttonColumn = g.addColumn2();
        g.addColumn(margins.right);
        g.addRow(margins.top);
        int row = g.addRow();
        g.addRow(margins.bottom);
        g.addControl(text, row, textColumn);
        if (closeable) {
            Button closeButton = new Button(panel, SWT.PUSH | SWT.FLAT);
            closeButton.setText("\u00d7");
            closeButton.getAccessible().addAccessibleListener(
                new CloseButtonAccessibility(this));
            closeButton.addListener(SWT.Selection, (e) -> close());
            g.addControlWithFlags(closeButton, row, buttonColumn,
                false, false, false, false);
        }

        Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        shell.setSize(size);
        Rectangle area = parent.getBounds();
        int x = area.x + area.width - size.x - margins.right;
        int y = area.y + area.height - size.y - margins.bottom;
        shell.setLocation(x, area.y + area.height);
        shell.setVisible(true);
        new ShellSlider().slideTo(shell, new Point(x, y));
    }

    /**
     * Create the control that shows the message, in the panel of the popup.
     */
    @NotNull
    protected abstract Control createContent(@NotNull Composite panel);

    /**
     * Close the notification.
     */
    public void close() {
        if (shell != null && !shell.isDisposed())
            shell.dispose();
    }

    @NotNull
    private final Shell parent;

    private final boolean closeable;

    private Shell shell;
}
