/*
 * A search result row, wrapping the matching path.
 */
package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class FoundFile {
	final Path path;

	FoundFile(@NotNull Path path) {
		this.path = path;
	}
}
