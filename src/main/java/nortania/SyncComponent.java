package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A part of the compare window that makes its control on demand: shown or hidden from the start, optionally framed
 * by a line in the panel colours.
 */
abstract class SyncComponent {
    private final boolean visible;
    private final boolean bordered;
    @NotNull
    private final PanelColors colors;
    @Nullable
    private Control control;

    protected SyncComponent(boolean visible, boolean bordered, @NotNull PanelColors colors) {
        this.visible = visible;
        this.bordered = bordered;
        this.colors = colors;
    }

    /** Makes the component's control in the parent. */
    protected abstract Control createControl(Composite parent);

    /** Makes the control (once). */
    @NotNull
    public final Control create(@NotNull Composite parent) {
        if (control == null) {
            final Control created = createControl(parent);
            created.setVisible(visible);
            if (bordered && created instanceof Composite) {
                final Composite composite = (Composite) created;
                composite.addListener(SWT.Paint, event -> {
                    final Point size = composite.getSize();
                    event.gc.setForeground(colors.getParentBackground(composite));
                    event.gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
                });
            }
            control = created;
        }
        return control;
    }

    /** @return the control, or null before {@link #create(Composite)} */
    @Nullable
    public final Control getControl() {
        return control;
    }

    /**
     * Listens to the control's size changes (SWT.Resize) and to the SWT.Selection events its parts send it when
     * they were scrolled.
     */
    public final void addPanelListener(@NotNull Listener listener) {
        final Control created = Assertions.assertNotNull(control);
        created.addListener(SWT.Resize, listener);
        created.addListener(SWT.Selection, listener);
    }
}
