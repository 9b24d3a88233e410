package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * An exception whose message holds nothing sensitive (no file names, no user names), so that it may go into a
 * crash footprint.
 */
public class ReportableException extends Exception {

    public ReportableException(@Nullable String errorMessage) {
        super(errorMessage);
    }

    public ReportableException(@Nullable String errorMessage, @Nullable Throwable cause) {
        super(errorMessage, cause);
    }

    /**
     * Return the message for the report.
     */
    @Nullable
    public String getErrorMessage() {
        return getMessage();
    }
}
