package nortania;

/**
 * Receives the program's internal errors: the exceptions nobody caught.
 */
public interface ErrorLogger {

    /**
     * Handle an internal error.
     *
     * @param title a short title of the error.
     * @param cause the exception.
     */
    void handleError(String title, Throwable cause);

    /**
     * Handle a problem that is less than an internal error.
     *
     * @param title a short title of the problem.
     * @param cause the exception.
     */
    void handleWarning(String title, Throwable cause);
}
