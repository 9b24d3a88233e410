package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The parts a model's settings are made of, in the order they were made; each part adds itself when it is made.
 */
public final class SettingsParts {

    private final List<SettingsPart> parts = new ArrayList<>();

    void add(@NotNull SettingsPart part) {
        parts.add(part);
    }

    @NotNull
    public List<SettingsPart> getParts() {
        return Collections.unmodifiableList(parts);
    }
}
