/*
 * IOException thrown from the file visitor to unwind a cancelled tree walk.
 */
package nortania;

import java.io.IOException;

final class SearchAbortedException extends IOException {

}
