package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the input of the fields of a dialog.
 */
public interface Validatable {

    /**
     * Check the input of the field.
     *
     * @throws ValidationException if the input is not valid; its message, if
     *     any, tells the user why.
     */
    void validate(@NotNull InputField field) throws ValidationException;
}
