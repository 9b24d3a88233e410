package nortania;

import org.jetbrains.annotations.NotNull;

/** Hands its compare settings to a {@link CompareSettingsReceiver}. */
public interface CompareSettingsSource {
    /**
     * Gives this source's compare settings to the given receiver.
     */
    void accept(@NotNull CompareSettingsReceiver receiver);
}
