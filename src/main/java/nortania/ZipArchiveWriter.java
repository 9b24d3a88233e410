/*
 * Writes entries into a zip file through java.util.zip. writeArchive opens the stream into a field
 * and runs the inherited writeEntries; the add methods write into that field.
 */
package nortania;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ZipArchiveWriter extends ArchiveWriter {

	private ZipOutputStream output;

	public ZipArchiveWriter(ItemCounter itemCounter, ProgressMonitor progressMonitor,
			CopyErrorHandler errorHandler) {
		super(itemCounter, progressMonitor, errorHandler);
	}

	@Override
	protected void addDirectoryEntry(String name, FileTime date) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setLastModifiedTime(date);
		output.putNextEntry(entry);
		output.closeEntry();
	}

	@Override
	protected void addFileEntry(Path path, String name, BasicFileAttributes attributes)
	throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setLastModifiedTime(attributes.lastModifiedTime());
		// The declared size is checked when the entry closes, so a file that changed length makes
		// closeEntry throw a ZipException.
		entry.setSize(attributes.size());
		output.putNextEntry(entry);
		Files.copy(path, output);
		output.flush();
		output.closeEntry();
	}
	
	@Override
	public boolean writeArchive(Path archive, FileOperations fileOperations, Cancellation cancellation) throws IOException {
		OutputStream stream = fileOperations.createOutput(archive, -1);
		output = new ZipOutputStream(stream);
		boolean ok = false;
		try {
			ok = writeEntries(cancellation);
		} finally {
			try {
				// After success the zip stream is closed, which writes its central directory.
				// After a failure only the underlying stream is closed, so no zip trailer is
				// written. A close error is logged, and rethrown only after success.
				if (ok) {
					output.close();
				}
				else {
					stream.close();
				}
			} catch (IOException e) {
				Logging.LOG.error("Failed to close archive " + archive, e);
				if (ok) {
					throw e;
				}
			}
		}
		return ok;
	}
}
