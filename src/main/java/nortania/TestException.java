/*
 * Runtime exception with the fixed message "test-message" that wraps the given cause.
 */
package nortania;

class TestException extends RuntimeException {
  TestException(Throwable cause) {
    super("test-message", cause);
  }
}
