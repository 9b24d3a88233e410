package nortania;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What to do with links (URLs) that are shown in a control.
 */
public interface LinkActionProvider {

    /**
     * Open the link that was clicked.
     *
     * @param url the link.
     * @param modifiers the state of the click (keys held), if known.
     */
    void openLink(@NotNull String url, @Nullable Object modifiers);

    /**
     * Return the target of the link, or null if it has none.
     */
    @Nullable
    String resolveLink(@NotNull String link);

    /**
     * Add the menu items for the link to its context menu.
     *
     * @param link the link.
     * @param modifiers the state of the click (keys held), if known.
     * @param builder the builder of the context menu.
     * @param control the control that shows the link.
     */
    void addMenuItems(@NotNull String link, @Nullable Object modifiers, @NotNull MenuBuilder2 builder,
                      @NotNull Control control);
}
