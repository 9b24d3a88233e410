package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a key filter that may change; listeners are told after each change.
 */
public interface ValueProvider {

    @Nullable
    KeyFilter getValue();

    void addListener(@NotNull Consumer<ValueProvider> listener);
}
