package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.jetbrains.annotations.NotNull;

/**
 * Sizes the name column (the first table column) so as to take up the maximum
 * possible width in the table view.
 */
final class NameColumnSizer implements ColumnSizer {
	private static final AbstractIntegerOption minNameColumnWidthSetting =
			new @IntegerOption(key = "fileManager.minNameColumnWidth", def = 150, needsRestart = false,
						   desc =
							   "This value defines the minimum width of the name column.") MinNameColumnWidthSetting();

	private final ResultsTable tableView;
	/**
	 * Suspensions nest. Resize events are ignored while the count is above 0, and the width is
	 * recomputed once when the last suspension ends.
	 */
	private int suspendCount;

	public NameColumnSizer(@NotNull ResultsTable tableView) {
		this.tableView = tableView;

		if (Platform.isMac()) {
			// on Mac, an additional updater is registered with the table view
			tableView.addListener(new DeferredColumnUpdater(this, ""));
		}
	}

	@Override
	public void attach(@NotNull Table table, @NotNull TableResizeHandler resizeHandler) {
		// The table must be the one owned by the table view.
		Assertions.assertTrue(tableView.getTable() == table);
		final Listener listener = event -> {
			if (suspendCount > 0)
				return;
			updateNameColumnWidth();
		};
		table.addListener(SWT.Resize, listener);

		for (int col = 0, cmax = table.getColumns().length; col < cmax; col++) {
			TableColumn column = table.getColumns()[col];
			if (col == 0) {
				// do not allow resizing the first column
				column.setResizable(false);
			} else if (Platform.isMac() && col == table.getColumns().length - 1) {
				// on Mac the last column is kept at a width of 1
				column.setWidth(1);
			} else {
				// resize the name column when width of other columns changes
				column.addListener(SWT.Resize, listener);
			}
		}

		// handle painting of the table
		table.addListener(SWT.Paint, new TableBackgroundPainter(this, table));
	}

	@Override
	public void setSuspended(boolean suspended) {
		if (suspended) {
			suspendCount++;
		} else {
			suspendCount--;
			Assertions.assertTrue(suspendCount >= 0);
			if (suspendCount == 0) {
				updateNameColumnWidth();
			}
		}
	}

	/**
	 * The name column takes the client width left over by the other columns, but never less than a
	 * third of the client width or the configured minimum. For example, client 900 with other
	 * columns of 200 and 150 gives 550. Client 600 with columns of 250 and 200 leaves 150, which
	 * is raised to max(200, 150) = 200.
	 */
	final void updateNameColumnWidth() {
		final Table table = tableView.getTable();
		Rectangle clientArea = table.getClientArea();
		TableColumn[] columns = table.getColumns();

		int widthSum = clientArea.width;
		for (int col = 1; col < columns.length; ++col) {
			// On Mac the last column is counted as 1, matching the width set in attach.
			widthSum -= (Platform.isMac() && col == columns.length - 1) ? 1 : columns[col].getWidth();
		}

		// at least a third of the available width and at least the configured minimum width
		int minWidth = Math.max(clientArea.width / 3,
		                        minNameColumnWidthSetting.getValue());
		if (widthSum < minWidth)
			widthSum = minWidth;

		TableColumn column0 = columns[0];
		// The column is set and redrawn only when its width actually changes.
		if (column0.getWidth() != widthSum) {
			column0.setWidth(widthSum);
			table.redraw();
		}
	}
}
