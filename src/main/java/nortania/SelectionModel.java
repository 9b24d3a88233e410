/*
 * Chooses which renderer the host viewer shows: the stored selection in manual mode, otherwise the
 * selected window. getSelection reads the host's current renderer rather than the stored field.
 * apply changes the renderer and fires a change only when the choice differs.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SelectionModel extends ObservableModel {
    private final TextViewer host;
    private SyncEngine selection;
    private boolean manual;
    @Nullable
    private SelectionController selectedWindow;

    public SelectionModel(@NotNull TextViewer host) {
        super();
        this.host = host;
    }

    @Nullable
    public SyncEngine getSelection() {
        return host.getRenderer();
    }

    public void setManual(boolean manual) {
        // Ignored without a window, so non-manual mode always has a window to satisfy the
        // assertion in apply.
        if (selectedWindow != null && manual != this.manual) {
            this.manual = manual;
            apply();
        }
    }

    public void setSelection(@NotNull SyncEngine selection, @Nullable SelectionController selectedWindow) {
        this.selection = selection;
        this.selectedWindow = selectedWindow;
        this.manual = selectedWindow == null;
        apply();
    }

    public boolean hasWindow() {
        return selectedWindow != null;
    }

    private void apply() {
        SyncEngine sel = this.manual ? this.selection : (SyncEngine)Assertions.assertNotNull(this.selectedWindow);
        if (this.getSelection() != sel) {
            this.host.setRenderer(sel);
            this.fireChanged();
        }

    }
}
