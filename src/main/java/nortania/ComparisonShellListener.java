package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * While the File Manager's task queue is busy, makes the comparison read-only and shows the wait cursor.
 */
final class ComparisonShellListener implements TableModel.Listener {
    private final FolderComparison comparison;
    private final Shell shell;

    ComparisonShellListener(FolderComparison comparison, Shell shell) {
        this.comparison = comparison;
        this.shell = shell;
    }

    @Override
    public void busyChanged(boolean busy) {
        if (shell.isDisposed()) {
            return;
        }
        shell.setCursor(busy ? shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT) : null);
        comparison.readOnly = busy;
        comparison.refresh();
    }
}
