package nortania;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.encoding.io.PathUtil;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pair of path fields of a compare panel: swaps them, and puts the directory last used into the first one.
 * The subclass writes the paths into its fields ({@link #onPathsChanged}).
 */
abstract class PathPairController {

    private final boolean swapEnabled;
    private final boolean absolute;
    private final Shell shell;
    @Nullable
    private Composite fieldsParent;
    @Nullable
    private Button swapButton;

    /**
     * @param swapEnabled whether the swap button is offered.
     * @param absolute whether only absolute paths are taken.
     * @param shell the shell of the fields.
     */
    protected PathPairController(boolean swapEnabled, boolean absolute, @NotNull Shell shell) {
        this.swapEnabled = swapEnabled;
        this.absolute = absolute;
        this.shell = shell;
    }

    /**
     * Writes the paths into the fields.
     *
     * @param isDirectory whether the paths are directories.
     * @param isEdit whether the user asked for the change (swap), rather than the settings.
     */
    protected abstract void onPathsChanged(String first, String second, boolean isDirectory, boolean isEdit);

    /**
     * Returns the factory of the swap button; it must be created in the composite that holds the two path fields.
     */
    @NotNull
    public ComponentFactory getSwapAction() {
        return parent -> {
            fieldsParent = (Composite) parent;
            final Action swap = new Action("&Swap") {
                @Override
                protected void execute() {
                    swap();
                }
            };
            swap.setEnabled(swapEnabled);
            swapButton = ButtonFactory.createButton(swap, fieldsParent);
            return swapButton;
        };
    }

    /**
     * Puts the directory last used into the first field, if that field is empty.
     *
     * @param isEdit passed on to {@link #onPathsChanged}.
     */
    public void restore(@NotNull PathSettings settings, boolean isEdit) {
        final Path lastDir = settings.getLastDir();
        final List<Text> texts = getTexts();
        if (lastDir == null || texts.size() < 2 || !texts.get(0).getText().trim().isEmpty()) {
            return;
        }
        if (absolute && !lastDir.isAbsolute()) {
            return;
        }
        onPathsChanged(lastDir.toString(), texts.get(1).getText(), true, isEdit);
    }

    public void setEnabled(boolean enabled) {
        if (swapButton != null && !swapButton.isDisposed()) {
            swapButton.setEnabled(enabled && swapEnabled);
        }
    }

    private void swap() {
        final List<Text> texts = getTexts();
        if (texts.size() < 2) {
            return;
        }
        final String first = texts.get(0).getText();
        final String second = texts.get(1).getText();
        final Path secondPath = PathUtil.parse(second.trim());
        final Path firstPath = PathUtil.parse(first.trim());
        final boolean isDirectory = (secondPath != null && Files.isDirectory(secondPath))
                || (firstPath != null && Files.isDirectory(firstPath));
        onPathsChanged(second, first, isDirectory, true);
        if (!shell.isDisposed()) {
            texts.get(0).setFocus();
        }
    }

    /**
     * Returns the text controls of the path fields beside the swap button, in order.
     */
    private List<Text> getTexts() {
        final List<Text> texts = new ArrayList<>();
        if (fieldsParent == null || fieldsParent.isDisposed()) {
            return texts;
        }
        for (Control child : fieldsParent.getChildren()) {
            if (child instanceof Text && Boolean.TRUE.equals(child.getData(PathField.DATA_KEY))) {
                texts.add((Text) child);
            }
        }
        return texts;
    }
}
