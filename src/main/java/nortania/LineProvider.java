/*
 * Source of lines: a count plus getLine, annotated never to return null.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public interface LineProvider {
	int getLineCount();

	@NotNull
	DocumentModel getLine();
}
