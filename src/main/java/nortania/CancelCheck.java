package nortania;

import com.miratra.encoding.io.CancelledException;

/** Called now and then by long computations; throws when the user cancelled. */
@FunctionalInterface
public interface CancelCheck {
    void check() throws CancelledException;
}
