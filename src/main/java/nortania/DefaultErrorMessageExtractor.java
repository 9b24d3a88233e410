/*
 * Turns a throwable into a short message, or null, by its type. Argument and index errors keep
 * their message only when it fits a fixed pattern. Linker errors get a shortened message, SWT
 * errors and exceptions give their code, and reportable exceptions supply their own text. Any
 * other type yields null.
 */
package nortania;

import java.io.File;
import java.util.regex.Pattern;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.jetbrains.annotations.Nullable;

/**
 * Default error message extractor.
 */
public class DefaultErrorMessageExtractor implements ErrorMessageExtractor {

	private static final Pattern argumentPattern = Pattern.compile(
			"Argument [0123456789]* for @NotNull parameter must not be null");

	/**
	 * Covers both wordings of index errors, e.g. 'Array index out of range: -1' and 'Index 5 out
	 * of bounds for length 3'.
	 */
	private static final Pattern indexPattern = Pattern.compile("(Array index out of range: [\\d\\-]*)|" +
			"(Index [\\d\\-]* out of bounds for length \\d*)");


	@Override
	@Nullable
	public String extractMessage(Throwable e) {
		String message = e.getMessage();

		// Only a message of the exact not-null argument form is returned; any other message of
		// this type yields null.
		if (e instanceof IllegalArgumentException && message != null) {
			synchronized (argumentPattern) {
				if (!argumentPattern.matcher(message).matches()) {
					return null;
				}
			}
			return message;
		} else if (e instanceof ArrayIndexOutOfBoundsException && message != null) {
			synchronized (indexPattern) {
				if (!indexPattern.matcher(message).matches()) {
					return null;
				}
			}
			return message;
		} else if (e instanceof UnsatisfiedLinkError) {
			return extractLinkerMessage(e.getMessage());
		} else if (e instanceof SWTError) {
			return "code=" + ((SWTError)e).code;
		} else if (e instanceof SWTException) {
			return "code=" + ((SWTException)e).code;
		} else if (e instanceof ReportableException) {
			return ((ReportableException)e).getErrorMessage();
		}

		return null;
	}

	/**
	 * Extracts a more concise message from an UnsatisfiedLinkError.
	 * @param message the original message.
	 */
	@Nullable
	private static String extractLinkerMessage(@Nullable String message) {
		if (message == null) {
			return message;
		}

		// Remove paths ...
		StringBuilder sb = new StringBuilder();
		// Words are walked from last to first and prepended, so the kept words stay in order. Any
		// word containing the file separator is dropped; e.g. 'no foo in /usr/lib' becomes ' no
		// foo in'.
		for (String part : ListUtils.reversed(StringUtils.split(message, " ", false))) {
			if (part.contains(File.separator)) {
				continue;
			}
			sb.insert(0, part);
			sb.insert(0, " ");
		}

		// ... except the library name
		String suffix = Platform.isWindows() ? ".dll" : ".so";
		// The library file name is recovered by scanning back from the suffix to the previous
		// separator. On Linux, '/opt/lib/libx.so: cannot open' yields 'libx.so: cannot open'.
		// Nothing is added when no separator precedes the suffix.
		int suffixPos = message.indexOf(suffix);
		if (suffixPos >= 0) {
			int pos = suffixPos;
			while (pos >= 0 && message.charAt(pos) != File.separatorChar) {
				pos--;
			}
			if (pos >= 0) {
				if (message.charAt(pos) == File.separatorChar) {
					pos++;
				}
				sb.insert(0, message.substring(pos, suffixPos + suffix.length()) + ":");
			}
		}

		// Trimming removes the leading space left by the prepend loop.
		return sb.toString().trim();
	}
}
