package nortania;

import org.jetbrains.annotations.NotNull;

/** Settings that can take over the values of another object of their kind. */
public interface Assignable {
    void assignFrom(@NotNull Assignable that);
}
