package nortania;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Receives the inner-line changes ({@link InlineSegment}s) of one line, or null for a line without any. */
@FunctionalInterface
public interface Slots {
    void assign(int line, @Nullable List segments);
}
