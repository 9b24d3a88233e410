/*
 * A pending attribute write that is built from a dialog's choices and run later; it may fail with
 * an IOException.
 */
package nortania;

import java.io.IOException;

interface AttributeApplier {

  void run() throws IOException;
  
}
