package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the layout of a menu bundle: its sections, each the keys of its items in order; a separator goes between two
 * sections.
 */
public interface BundleSource {

    @NotNull
    List<List<ActionKey>> getSections(@NotNull BundleSet bundles);

    /**
     * Returns the program's own bundle: "About", the extra action and "Exit" (see {@link MenuContributions}).
     */
    @NotNull
    static BundleSource getDefault() {
        return bundles -> List.of(List.of(MenuContributions.ABOUT), List.of(MenuContributions.EXTRA),
                                  List.of(MenuContributions.EXIT));
    }
}
