package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * A labeled text field whose input is checked by a {@link Validatable}.
 */
public interface InputField extends LabeledWidget {
    /**
     * Returns the entered text, or null if the field is empty.
     */
    @Nullable
    String getText();
}
