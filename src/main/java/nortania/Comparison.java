package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The user's compare options, kept in the preferences, and the comparison settings made of them, which the compare
 * panels share ({@link CompareEngine#getComparison()}).
 */
public final class Comparison implements GroupContext {
    @NotNull
    private final CompareOptions options;

    public Comparison(@NotNull CompareOptions options) {
        this.options = options;
    }

    @NotNull
    public CompareOptions getModel() {
        return options;
    }

    @NotNull
    public ComparisonSettings getGroups() {
        return options.toComparisonSettings();
    }

    @NotNull
    public ComparisonSettings getCurrent() {
        return getGroups();
    }

    @NotNull
    public GroupContext getState() {
        return this;
    }
}
