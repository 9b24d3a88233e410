package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A licence file that cannot be used: unreadable, of another product, or not verifiable.
 */
public class LicenseException extends Exception {

    public LicenseException(@NotNull String message) {
        super(message);
    }
}
