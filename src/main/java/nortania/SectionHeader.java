package nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * The label in front of a group of options on a page, e.g. "Show" before the check boxes of what to show.
 */
public final class SectionHeader {

    private SectionHeader() {
    }

    @NotNull
    public static Label create(@NotNull String text, @NotNull Composite parent) {
        return ControlFactory.createTextLabel(
            Translations.translateNonNull(text, ComponentType.label, parent) + ":", parent);
    }
}
