package nortania;

import java.util.Locale;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Tests file names against a lower-case glob (see {@link Globs}) ignoring case: the name is lower-cased first.
 */
public final class GlobPredicate implements Predicate<String> {
    private final Predicate<String> lowerCaseGlob;

    public GlobPredicate(@NotNull Predicate<String> lowerCaseGlob) {
        this.lowerCaseGlob = lowerCaseGlob;
    }

    @Override
    public boolean test(String name) {
        return lowerCaseGlob.test(name.toLowerCase(Locale.ROOT));
    }
}
