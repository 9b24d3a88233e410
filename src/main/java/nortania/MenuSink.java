package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The labels the menu items of actions get.
 */
public interface MenuSink {

    @Nullable
    String getLabel(@NotNull ActionKey key);
}
