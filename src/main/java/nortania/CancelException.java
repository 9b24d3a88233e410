/*
 * IOException subtype thrown to abort a file-tree walk on cancellation.
 */
package nortania;

import java.io.IOException;

final class CancelException extends IOException {}
