/*
 * Checks that the default ErrorMessageExtractor passes on an exception's message only when it
 * carries no user data, and returns null otherwise. Messages of known fixed shapes come through
 * unchanged. SWT exceptions and errors are reduced to "code=" plus their numeric code, and
 * ReportableException messages pass as given. Link errors keep the library file name and the fixed
 * words but drop the directory path in front.
 */
package nortania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.junit.jupiter.api.Test;

class ErrorMessageExtractorTest {

    private final ErrorMessageExtractor extractor = ErrorMessageExtractor.defaultExtractor;

    @Test
    void keepsOnlyMessagesWithoutUserData() {
        assertEquals("Argument 0 for @NotNull parameter must not be null", extractor.extractMessage(
                new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null")));
        // A message holding a file path is dropped whole rather than trimmed.
        assertNull(extractor.extractMessage(new IllegalArgumentException("Bad file /home/ann/diary.txt")));
        assertEquals("Index 5 out of bounds for length 3",
                extractor.extractMessage(new ArrayIndexOutOfBoundsException("Index 5 out of bounds for length 3")));
        // The same exception type with a message of another shape is dropped, so the type alone
        // does not let a message through.
        assertNull(extractor.extractMessage(new ArrayIndexOutOfBoundsException("ann's index")));
        assertEquals("code=" + SWT.ERROR_WIDGET_DISPOSED,
                extractor.extractMessage(new SWTException(SWT.ERROR_WIDGET_DISPOSED)));
        assertEquals("code=" + SWT.ERROR_NO_HANDLES, extractor.extractMessage(new SWTError(SWT.ERROR_NO_HANDLES)));
        assertEquals("disk full", extractor.extractMessage(new ReportableException("disk full")));
        assertNull(extractor.extractMessage(new IllegalStateException("/home/ann")));
    }

    @Test
    void linkErrorKeepsTheLibraryNameAndTheWordsButNoPaths() {
        // Only the directory part before the library file name is cut off; the rest of the message
        // stays word for word.
        assertEquals("libswt-gtk-4966.so: cannot open shared object file: No such file or directory",
                extractor.extractMessage(new UnsatisfiedLinkError("/home/ann/.swt/lib/linux/x86_64/libswt-gtk-4966.so: "
                        + "cannot open shared object file: No such file or directory")));
        assertEquals("no swt-gtk in java.library.path",
                extractor.extractMessage(new UnsatisfiedLinkError("no swt-gtk in java.library.path")));
    }
}
