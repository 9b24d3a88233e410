/*
 * Configuration page with two stacked FileListSettings panels, one for files from the left
 * directory and one for files from the right directory. loadFrom fills them from the left and
 * right halves of an EncodingSettings, saveTo writes their current settings back, and performApply
 * hands the same SearchInput to both panels in left-then-right order.
 */
package nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class FileEncodingPage implements ConfigPage {

    private final FileListSettings leftSettings = new FileListSettings();
    private final FileListSettings rightSettings = new FileListSettings();

    @Override
    public String getTitle() {
        return "File Encoding";
    }

    @Override
    public @NotNull Control createControl(final @NotNull Composite parent) {
        final Composite panel = ControlFactory.createThemedPanel(parent);
        // One AlignmentGroup instance is passed to both panels.
        final AlignmentGroup spec = new AlignmentGroup();

        final LayoutBuilder layoutBuilder = LayoutBuilder.forComposite(panel);
        // A single fill column stacks the two panels vertically.
        layoutBuilder.addFillColumn();

        final Control leftPanel = leftSettings.createPanel("Files from Left Directory", spec, panel);
        layoutBuilder.addControl(leftPanel, layoutBuilder.addRow(), 0);
        // A default-height spacer row separates the left panel from the right one.
        layoutBuilder.addRowOfDefaultHeight();

        final Control rightPanel = rightSettings.createPanel("Files from Right Directory", spec, panel);
        layoutBuilder.addControl(rightPanel, layoutBuilder.addRow(), 0);

        return panel;
    }

    @Override
    public void performApply(final @NotNull SearchInput deferrer) {
        leftSettings.apply(deferrer);
        rightSettings.apply(deferrer);
    }

    public void loadFrom(final EncodingSettings encodingSettings) {
        leftSettings.load(encodingSettings.getLeft());
        rightSettings.load(encodingSettings.getRight());
    }

    public void saveTo(final EncodingSettings encodingSettings) {
        encodingSettings.setLeft(leftSettings.getSettings());
        encodingSettings.setRight(rightSettings.getSettings());
    }
}
