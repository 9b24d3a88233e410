/*
 * Sort key for the find result table: yields the last path element of each FoundFile, and
 * FindPanel installs it as the table's sorter.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FileNameValue extends SortableColumn {
	final FindPanel panel;

	FileNameValue(FindPanel panel, boolean ascending) {
		super(ascending);
		this.panel = panel;
	}

	@Nullable
	protected String getName(@NotNull FoundFile file) {
		return file.path.getFileName().toString();
	}

	@Override
	protected @Nullable String nameOf(@NotNull Object o) {
		return getName((FoundFile) o);
	}
}
