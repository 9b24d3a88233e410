package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the {@link PanelModel} of a compare panel.
 */
public final class PanelModels {

    private PanelModels() {
    }

    @NotNull
    public static PanelModel of(@NotNull CompareOptions options) {
        return () -> options;
    }
}
