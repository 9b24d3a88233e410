/*
 * Writes entries into a gzip-compressed tar file. writeArchive opens the output through
 * FileOperations, keeps the tar stream in a field, and runs the inherited writeEntries. The add
 * methods write into that field, so they work only after writeArchive has opened it.
 */
package nortania;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.text.DecimalFormat;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

class TarGzArchiveWriter extends ArchiveWriter {

	/**
	 * Set by writeArchive; the add methods use it.
	 */
	private TarArchiveOutputStream output;

	public TarGzArchiveWriter(ItemCounter itemCounter, ProgressMonitor progressMonitor,
			CopyErrorHandler errorHandler) {
		super(itemCounter, progressMonitor, errorHandler);
	}

	@Override
	protected void addDirectoryEntry(String name, FileTime date) throws IOException {
		// A directory entry carries only its name and modification time, and it is closed at once
		// with no content.
		TarArchiveEntry entry = new TarArchiveEntry(name);
		entry.setModTime(date.toMillis());
		output.putArchiveEntry(entry);
		output.closeArchiveEntry();
	}

	@Override
	protected void addFileEntry(Path path, String name, BasicFileAttributes attributes) throws IOException {
		try {
			long size = attributes.size();
			// Files larger than TarArchiveEntry.MAXSIZE are refused with a message that gives both
			// sizes, grouped using the default locale's format.
			if (size > TarArchiveEntry.MAXSIZE) {
				throw new IOException("Can't pack file " + path + " because the file is larger ("
						+ DecimalFormat.getIntegerInstance().format(size) + ") than the tar file format supports ("
						+ DecimalFormat.getIntegerInstance().format(TarArchiveEntry.MAXSIZE) + ").");
			}
			TarArchiveEntry entry = new TarArchiveEntry(name);
			entry.setModTime(attributes.lastModifiedTime().toMillis());
			entry.setSize(size);
			// Mode bits are set only when the attributes yield Posix permissions; otherwise the
			// entry keeps its default mode.
			Set<PosixFilePermission> permissions = PosixPermissions.getPermissions(attributes);
			if (permissions != null) {
				entry.setMode(PosixPermissions.toBits(permissions));
			}
			output.putArchiveEntry(entry);
			// The header already holds size, so the tar stream throws if the file now holds a
			// different number of bytes.
			Files.copy(path, output);
			output.flush();
			output.closeArchiveEntry();
		}
		catch (Throwable t) {
			throw t;
		}
	}
	
	@Override
	public boolean writeArchive(Path archive, FileOperations fileOperations, Cancellation shell) throws IOException {
		OutputStream stream = fileOperations.createOutput(archive, -1);
		output = new TarArchiveOutputStream(new GzipCompressorOutputStream(stream));
		// GNU long-name mode allows entry names longer than the 100 characters a plain tar header
		// can hold.
		output.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
		// POSIX big-number mode writes values that do not fit the header fields as extended
		// headers instead of failing.
		output.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
		boolean ok = false;
		try {
			ok = writeEntries(shell);
		} finally {
			try {
				// Closing writes the tar and gzip trailers and closes the file. A close error is
				// rethrown only when writeEntries returned true; otherwise it is logged, so the
				// earlier result or exception stands.
				output.close();
			} catch (IOException e) {
				if (ok) {
					throw e;
				}
				Logging.LOG.error("Failed to close archive " + archive, e);
			}
		}
		return ok;
	}

}
