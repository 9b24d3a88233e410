package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Options of which at most one is selected, also when their radio buttons lie in different panels.
 */
public final class OptionGroup {

    private final List<OptionRadio> options = new ArrayList<>();

    void add(@NotNull OptionRadio option) {
        options.add(option);
    }

    /**
     * Selects the option and clears the others.
     */
    void select(@NotNull OptionRadio option) {
        for (OptionRadio other : options) {
            other.setSelectedState(other == option);
        }
    }

    @Nullable
    public OptionRadio getSelected() {
        for (OptionRadio option : options) {
            if (option.isSelected()) {
                return option;
            }
        }
        return null;
    }
}
