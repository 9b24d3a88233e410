/*
 * Table column showing the last path element of each FoundFile; getValue casts the raw row object
 * and delegates to getName.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class NameColumn extends TextColumn {
	final FindPanel panel;

	NameColumn(FindPanel panel, String name) {
		super(name);
		this.panel = panel;
	}

	public String getName(@NotNull FoundFile file) {
		return file.path.getFileName().toString();
	}

	@Override
	public String getValue(@NotNull Object o) {
		return getName((FoundFile) o);
	}
}
