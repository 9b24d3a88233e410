/*
 * Search state shared across find dialogs: name options, path patterns, subdirectory flag.
 */
package nortania;

public final class FindSettings {
	final SearchOptions nameFilter = new SearchOptions();
	final PathList pathFilter = new PathList();
	boolean includeSubdirs;
}
