package nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.miratra.encoding.io.PathUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path field: a labelled text field and a "..." button that opens a chooser (the subclass decides which).
 * Listeners are told of each change of the text.
 */
abstract class PathField {

    /** The data key that marks the text controls of path fields (see {@link PathPairController}). */
    static final String DATA_KEY = "nortania.pathField";

    private final ContextInfo info;
    private final PanelContext context;
    private final boolean absolute;
    private final Composite parent;
    private final List<EditorChangeListener> listeners = new ArrayList<>();
    private Button button;

    /**
     * @param absolute whether only an absolute path is taken; a relative one counts as no path.
     */
    protected PathField(@NotNull ContextInfo info, @NotNull PanelContext context, boolean absolute,
                        @NotNull Composite parent) {
        this.info = info;
        this.context = context;
        this.absolute = absolute;
        this.parent = parent;
    }

    /**
     * Creates the chooser button and starts telling the listeners; subclasses call it from their constructor.
     */
    protected final void initialize() {
        final Text text = info.getControl();
        text.setData(DATA_KEY, Boolean.TRUE);
        text.addListener(SWT.Modify, event -> fireChanged());
        button = ControlFactory.createPushOrToggleButton(false, parent);
        button.setText("...");
        button.addListener(SWT.Selection, event -> openChooser(getPath(), context, getPathConsumer()));
    }

    /**
     * Opens the chooser at the current path; the consumer takes the chosen path.
     */
    protected abstract void openChooser(@Nullable Path currentPath, @NotNull PanelContext context,
                                        @NotNull Consumer consumer);

    /**
     * Returns the consumer that puts a path into the field (for the chooser and dropped files).
     */
    @NotNull
    public final Consumer<Path> getPathConsumer() {
        return this::setPath;
    }

    /**
     * Returns the entered path, or null if there is none or it is not valid.
     */
    @Nullable
    public Path getPath() {
        final String text = info.getText();
        if (text == null) {
            return null;
        }
        final Path path = PathUtil.parse(text);
        if (path == null || (absolute && !path.isAbsolute())) {
            return null;
        }
        return path;
    }

    public void setPath(@Nullable Path path) {
        info.setText(path != null ? path.toString() : null);
    }

    public void setText(@Nullable String text) {
        info.setText(text);
    }

    public void clear() {
        info.clear();
    }

    public void setEnabled(boolean enabled) {
        info.getLabel().setEnabled(enabled);
        info.getControl().setEnabled(enabled);
        button.setEnabled(enabled);
    }

    public void addChangeListener(@NotNull EditorChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Gives the field's label and button mnemonics of the dialog.
     */
    public void register(@NotNull SearchInput input) {
        input.add(info.getLabel());
        input.add(button);
    }

    /**
     * Returns the label with the text field, to place in a layout.
     */
    @NotNull
    public ContextInfo getLabel() {
        return info;
    }

    /**
     * Returns the chooser button.
     */
    @NotNull
    public Control getComponent() {
        return button;
    }

    @NotNull
    public Control getFocusControl() {
        return info.getControl();
    }

    private void fireChanged() {
        for (EditorChangeListener listener : new ArrayList<>(listeners)) {
            listener.editorChanged(info);
        }
    }
}
