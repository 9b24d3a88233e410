/*
 * Builds the directory search panel: a file-pattern combo, a search button, and a results table
 * with name and path columns. The SearchJob bound to the button receives the combo and the table.
 * Activating a row sends its path to the host, which updates the dialog's Reveal state. Focus in
 * the table makes Reveal the default button again, while focus in the pattern combo makes the
 * search button the default. walkTree runs a FindFileVisitor over a tree and keeps cancellation
 * apart from other I/O failures.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

final class FindPanel {
	final LocalFileSystem context;
	final ProcessSettings pathHelper;
	final PathList filters;
	final FindHost host;
	
	private ResultsTable resultTable;

	public FindPanel(LocalFileSystem context, ProcessSettings pathHelper, PathList filters, final FindHost host) {
		this.context = context;
		this.pathHelper = pathHelper;
		this.filters = filters;
		this.host = host;
	}

	public @NotNull Control createPanel(final SearchInput input, final @NotNull Composite composite) {
		Composite panel = ControlFactory.createThemedPanel(composite);
		LabeledCombo pattern = new LabeledCombo("File Pattern", panel);
		// With no stored patterns the combo starts with *; otherwise no initial text is passed.
		pattern.setItems(filters.items, filters.items.isEmpty() ? "*" : null);

		resultTable = new ResultsTable(true, panel);
		resultTable.addColumn(new NameColumn(this, "Name"));
		resultTable.addColumn(new PathColumn(this, "Path"));
		resultTable.setSizeHint(7, 300);
		resultTable.setColumns(new Column[] {
			new Column("Path", false),
			new Column("Name", false)
		});

		TableSorter.install(resultTable, new FileNameValue(this, false), false);
		resultTable.setActivateAction(() -> {
			FoundFile file = (FoundFile) resultTable.getSelectedItem();
			// With no selection the host gets null, which disables Reveal.
			Path path = file != null ? file.path : null;
			host.setPath(path);
		});

		resultTable.getControl().addListener(SWT.FocusIn, event -> host.setButton((Button) null));

		Button button = ButtonFactory.createButton(new SearchJob(this, pattern, resultTable), panel);
		Widgets.setDefaultButton(button);
		Listener listener = event -> host.setButton(button);
		pattern.getCombo().addListener(SWT.FocusIn, listener);
		pattern.setSearchInput(input);
		input.add(button);

		LayoutBuilder layout = LayoutBuilder.forComposite(panel);
		layout.addColumn2();
		layout.addColumnOfSecondaryWidth();
		layout.addFillColumn();
		layout.addColumnOfDefaultWidth();
		layout.addColumn2();
		layout.addWidgetAt(pattern, layout.addRow(), 0);
		// The button sits in the last of the five columns, on the pattern's row.
		layout.addControl(button, layout.getLastRowIndex(), 4);
		layout.addRowOfDefaultHeight();
		layout.addControlSpan(resultTable.getControl(), layout.addFillRow(), 0, 1, 5);

		return panel;
	}

	// Returns false only when the search was cancelled.
	static boolean walkTree(Path path, Predicate predicate, ProgressIndicator status, Cancellation cancelCheck, Consumer consumer) {
		// A cancel lands in the empty catch and falls through to return false; any other I/O
		// failure is logged but still counts as a finished search. The finally block clears the
		// status text on every exit.
		try {
			Files.walkFileTree(path, new FindFileVisitor(path, predicate, consumer, status, cancelCheck));
			return true;
		} catch (CancelException cancelled) {
		} catch (IOException e) {
			LocalFileSystem.LOG.error("Failed to search " + path, e);
			return true;
		} finally {
			status.setText(null);
		}
		return false;
	}
}
