package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The application that hosts actions: their menus and labels.
 */
public interface ActionHost {

    /**
     * Return the labels of the actions' menu items.
     */
    @NotNull
    MenuSink getMenuSink();

    /**
     * Give the action under the key the label.
     */
    void setLabel(@NotNull ActionKey key, @NotNull String label);

    /**
     * Drop the label of the action under the key.
     */
    void clearLabel(@NotNull ActionKey key);
}
