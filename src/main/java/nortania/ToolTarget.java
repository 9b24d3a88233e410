package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the default tools when the settings are new.
 */
@FunctionalInterface
public interface ToolTarget {

    void accept(@NotNull List<ToolEntry> tools);
}
