package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Tells whether an option can be used now and describes it.
 */
public interface OptionAvailability {

    boolean isAvailable();

    @NotNull
    String getDescription();
}
