/*
 * Checked exception type for archive failures: an IOException with no added state.
 */
package nortania;

import java.io.IOException;

public final class ArchiveException extends IOException {
}
