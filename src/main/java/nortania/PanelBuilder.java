package nortania;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a panel of pages, one tab per group ("Files", "Directories" in the Find dialog); the selected page is known
 * by its index.
 */
public final class PanelBuilder {
    private final ThemedTabFolder folder;
    @Nullable
    private Consumer<Object> changeListener;

    private PanelBuilder(@NotNull Composite parent) {
        folder = new ThemedTabFolder(parent, SWT.TOP | SWT.BORDER);
        folder.addListener(SWT.Selection, event -> {
            if (changeListener != null) {
                changeListener.accept(this);
            }
        });
    }

    @NotNull
    public static PanelBuilder create(@NotNull Composite parent) {
        return new PanelBuilder(parent);
    }

    /**
     * Adds a page with the title and returns the composite to build its content in.
     */
    @NotNull
    public Composite group(@NotNull String title) {
        Composite page = ControlFactory.createThemedPanel(folder);
        page.setLayout(new FillLayout());
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText(title);
        item.setControl(page);
        if (folder.getSelectionIndex() < 0) {
            folder.setSelection(item);
        }
        return page;
    }

    /**
     * @return the index of the selected page
     */
    public int getSelection() {
        return folder.getSelectionIndex();
    }

    public void setSelection(int index) {
        if (index >= 0 && index < folder.getItemCount()) {
            folder.setSelection(index);
        }
    }

    /**
     * Sets the listener told, with this builder, when the user selects another page.
     */
    public void setChangeListener(@Nullable Consumer<Object> listener) {
        changeListener = listener;
    }

    @NotNull
    public Control build() {
        return folder;
    }
}
