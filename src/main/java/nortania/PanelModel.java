package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * What a compare panel is made from: the user's compare options.
 */
public interface PanelModel {

    @NotNull
    CompareOptions getOptions();
}
