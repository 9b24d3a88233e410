/*
 * Lists the archive formats the pack dialog offers, each with the file-name extension it uses.
 */
package nortania;

public enum ArchiveType {
	
	zip(".zip"),
	tarGz(".tar.gz"),
	sevenZ(".7z");
	
	final String extension;

	ArchiveType(String extension) {
		this.extension = extension;
	}
}
