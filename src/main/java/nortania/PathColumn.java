/*
 * Result column that shows each match's parent directory relative to the file system root captured
 * at construction, with "." for matches directly under that root. textOf yields the absolute
 * parent path, and compare forwards to the superclass compareValues. The raw overrides cast their
 * arguments to FoundFile.
 */
package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class PathColumn extends HierarchicalColumn {
	private final Path root;

	final FindPanel panel;

	PathColumn(FindPanel panel, String name) {
		super(name);
		this.panel = panel;
		this.root = panel.context.requireRoot();
		setAlignment(Align.LEFT);
	}

	protected void fillPath(@NotNull FoundFile element, @NotNull CellWriter writer) {
		Path parent = element.path.getParent();
		// E.g. root /a and match /a/x give parent /a and an empty relative path, which is shown as
		// ".".
		String relative = root.relativize(parent).toString();
		writer.write(relative.isEmpty() ? "." : relative);
	}

	public String getParentPath(@NotNull FoundFile file) {
		return file.path.getParent().toString();
	}

	public int compareParents(@NotNull FoundFile file1, @NotNull FoundFile file2, boolean ascending) {
		return compareValues(file1, file2, ascending);
	}

	@Override
	protected void writeParentPath(@NotNull Object element, @NotNull CellWriter writer) {
		fillPath((FoundFile) element, writer);
	}

	@Override
	public String textOf(@NotNull Object o) {
		return getParentPath((FoundFile) o);
	}

	@Override
	public int compare(@NotNull Object o, @NotNull Object o1, boolean ascending) {
		return compareParents((FoundFile) o, (FoundFile) o1, ascending);
	}
}
