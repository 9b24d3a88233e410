package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Receives values, such as a clicked link.
 */
public interface ValueConsumer {

    void accept(@NotNull Object value);
}
