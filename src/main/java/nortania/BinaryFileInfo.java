/*
 * Loads a file's contents for comparison. load either reads the stream as text through TextFile
 * or, when a BinaryDetail is given, has appendBinaryDetails build a short text report with the
 * file length and a SHA hash. Both paths read through a SizeLimitedStream when maxSize is nonzero.
 * A size overflow becomes a message line plus the sizeExceeded flag rather than an error. The
 * result holds the lines, the detected encoding and three flags.
 */
package nortania;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.miratra.encoding.io.CharsetWriters;
import com.miratra.encoding.io.ReaderFactory;
import com.miratra.util.io.SizeLimitExceededException;
import com.miratra.util.io.StreamSource;
import com.miratra.util.io.TextEncoding;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loaded content of a file: its text lines or, for binary files, a textual
 * representation of details such as the SHA hash.
 *
 */
public final class BinaryFileInfo {
	private static final Logger log = LoggerFactory.getLogger("sc.filecompare");

	/**
	 * Read on every appendBinaryDetails call, so a change takes effect without a restart. When
	 * true, only the header line and "Details skipped." are written.
	 */
	private static final AbstractBooleanOption skipBinaryComparison = new @BooleanOption(key = "compare.skipBinaryComparison", def = false, needsRestart = false, alternates = "compare.skip-binary-comparison", desc = "To disable the comparison of binary files set this option to `true`. This may be useful if you usually have large binary files in your repository. When read, these files may slow down certain views, e.g. the *Changes* view.") SkipBinaryComparisonSetting();

	private final List lines;
	private final boolean hasFile;
	private final TextEncoding encoding;
	private final boolean binary;
	private final boolean sizeExceeded;

	/**
	 * Adds report lines to appender, and nothing at all when stream is null. With a non-null
	 * stream, a final empty string is always appended after the newline-terminated lines.
	 */
	static public void appendBinaryDetails(@NotNull BinaryDetail detail, List appender, @Nullable StreamSource stream) throws SizeLimitExceededException {
		if (stream == null)
			return;

		final String uid = detail.toString();
		if (uid.length() > 0)
			appender.add("File is considered as binary: " + uid + "\n");
		else
			appender.add("File is marked as binary.\n");

		if (skipBinaryComparison.getValue()) {
			appender.add("Details skipped.\n");
		} else {
			// The stream is read once, by the hash computation; the wrapper takes the length from
			// that same pass.
			final LengthCountingStream sizeStream = new LengthCountingStream(stream);
			byte[] hash = new byte[0];
			try {
				hash = CharsetWriters.computeShaHash(sizeStream);
			} catch (NoSuchAlgorithmException ex) {
				log.debug(ex.getMessage());
			} catch (IOException ex) {
				// A size overflow arrives wrapped in an IOException, and its root cause is
				// rethrown so the caller can report the limit. Any other read failure is only
				// logged, and the hash stays empty.
				final Throwable cause = Exceptions.rootCause(ex);
				if (cause instanceof SizeLimitExceededException) {
					throw (SizeLimitExceededException)cause;
				}
				log.error("Could not read " + stream, ex);
			}

			long length = sizeStream.getStreamLength();
			// A length of -1 means the stream was never opened and prints as "unknown". For
			// example, 1234567 bytes prints as 1,234,567 in an English locale.
			appender.add("File length: " + (length >= 0 ? DecimalFormat.getNumberInstance().format(length) : "unknown") + "\n");
			StringBuilder hashAppender = new StringBuilder();
			hashAppender.append("SHA hash   : ");
			if (hash.length > 0) {
				for (int i = 0; i < hash.length; ++i) {
					// Groups bytes in pairs counted from the end: a 4-byte hash prints as aabb
					// ccdd, a 3-byte one as aa bbcc. The mask turns a negative byte such as -1
					// into 255 before hex formatting.
					if (i > 0 && (hash.length - i) % 2 == 0) {
						hashAppender.append(' ');
					}
					hashAppender.append(Strings.toPaddedHex(hash[i] & 0xFF, 2));
				}
			} else {
				hashAppender.append("unknown");
			}
			hashAppender.append("\n");
			appender.add(hashAppender.toString());
		}
		appender.add("");
	}

	/**
	 * A maxSize of 0 means no limit. With showError true, read failures become a single "Could not
	 * read file" line and hasFile stays false; otherwise they propagate to the caller.
	 */
	static public BinaryFileInfo load(final ReaderFactory source, @Nullable final StreamSource stream, @Nullable final TextEncoding encoding, @Nullable BinaryDetail detail, boolean showError, int maxSize, final Cancellation cancellation) throws ReadException, IOException {
		List lines = new ArrayList();

		boolean hasFile = false;
		boolean sizeExceeded = false;
		// Stays DEFAULT for binary files, null streams and failures; only a successful text read
		// replaces it.
		TextEncoding loadedEncoding = TextEncoding.DEFAULT;
		try {
			try {
				if (stream != null) {
					final StreamSource limitedStream = limitStream(stream, maxSize);

					if (detail != null) {
						appendBinaryDetails(detail, lines, limitedStream);
					} else {
						TextFile file = TextFile.read(limitedStream, source, encoding, null, cancellation);
						lines = file.getLines();
						loadedEncoding = file.getEncoding();
					}
				} else {
					// A null stream yields an empty immutable list, and hasFile ends up false.
					lines = Collections.emptyList();
				}
			} catch (IOException ex) {
				final Throwable cause = Exceptions.rootCause(ex);
				if (cause instanceof SizeLimitExceededException) {
					// The message is appended to whatever was collected before the overflow, such
					// as the binary header lines.
					appendSizeLimitMessage(lines, maxSize);
					sizeExceeded = true;
				} else {
					throw ex;
				}
			}

			// Reached only when no exception escaped the inner block, including the size-limit
			// case, so a truncated file still counts as present.
			hasFile = stream != null;
		} catch (IOException ex) {
			if (!showError) {
				throw ex;
			}
			log.debug(ex.getMessage());
			// A fresh list discards any partial content collected before the failure.
			lines = new ArrayList();
			lines.add("Could not read file: " + ex.getMessage());
		} catch (ReadException ex) {
			if (!showError) {
				throw ex;
			}
			lines = new ArrayList();
			lines.add("Could not read file: " + ex.getMessage());
		}

		// binary reflects only whether a detail was passed, not the stream content.
		return new BinaryFileInfo(lines, hasFile, loadedEncoding, detail != null, sizeExceeded);
	}

	private BinaryFileInfo(List lines, boolean hasFile, TextEncoding encoding, boolean binary, boolean sizeExceeded) {
		this.lines = lines;
		this.hasFile = hasFile;
		this.encoding = encoding;
		this.binary = binary;
		this.sizeExceeded = sizeExceeded;
	}

	public List getLines() {
		return lines;
	}

	public boolean getHasFile() {
		return hasFile;
	}

	public TextEncoding getEncoding() {
		return encoding;
	}

	public boolean isBinary() {
		return binary;
	}

	public boolean isSizeExceeded() {
		return sizeExceeded;
	}

	@NotNull
	private static StreamSource limitStream(@NotNull final StreamSource source, int maxSize) {
		// Zero disables the limit; any other value, even a negative one, wraps the source.
		if (maxSize != 0) {
			return new SizeLimitedStream(source, maxSize);
		}
		return source;
	}

	private static void appendSizeLimitMessage(List lines, int maxSize) {
		// For example, 1000000 prints as "File size exceeds configured limit of 1,000,000 bytes."
		// in an English locale.
		lines.add("File size exceeds configured limit of " + DecimalFormat.getNumberInstance().format(maxSize) + " bytes.");
	}
}
