package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Copies one checksum of each selected row of the checksum table to the clipboard, a line per file.
 */
abstract class ChecksumCopyAction extends Action {
    @NotNull
    private final Display display;
    @NotNull
    private final TableSelection selection;

    ChecksumCopyAction(@NotNull String label, @NotNull Display display, @NotNull TableSelection selection) {
        super(label);
        this.display = display;
        this.selection = selection;
    }

    /**
     * The checksum this action copies.
     */
    protected abstract String getTextToCopy(ChecksumRecord checksum);

    @Override
    protected boolean canExecute() {
        return super.canExecute() && !selection.isEmpty();
    }

    @Override
    protected void execute() {
        final StringBuilder text = new StringBuilder();
        for (Object element : selection.getElements()) {
            if (text.length() > 0) {
                text.append(System.lineSeparator());
            }
            text.append(getTextToCopy((ChecksumRecord) element));
        }
        CompositeMetrics.copyToClipboard(text.toString(), display);
    }
}
