package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * Thrown when the user's input is not valid.
 */
public class ValidationException extends Exception {

    /**
     * Create the exception for input that is plainly incomplete, which needs
     * no message.
     */
    public ValidationException() {
    }

    /**
     * @param message tells the user why the input is not valid.
     */
    public ValidationException(@Nullable String message) {
        super(message);
    }

    /**
     * @param source the field or panel whose input is not valid (its label, say), shown to the user with the message.
     * @param cause the error that made the input invalid, or null.
     * @param message tells the user why the input is not valid.
     */
    public ValidationException(@Nullable Object source, @Nullable Throwable cause, @Nullable String message) {
        this(source, cause, message, null);
    }

    /**
     * @param detail tells the user what to do instead, or null.
     */
    public ValidationException(@Nullable Object source, @Nullable Throwable cause, @Nullable String message,
                               @Nullable String detail) {
        super(message, cause);
        this.source = source;
        this.detail = detail;
    }

    /**
     * Returns the field or panel whose input is not valid, or null.
     */
    @Nullable
    public Object getSource() {
        return source;
    }

    /**
     * Returns what the user should do instead, or null.
     */
    @Nullable
    public String getDetail() {
        return detail;
    }

    @Nullable
    private Object source;

    @Nullable
    private String detail;
}
