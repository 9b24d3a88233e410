package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the user clicks a change in one of the change bars beside the unified view.
 */
interface ChangeBarSource {
    /**
     * @param change the change clicked
     * @param left   true for the left bar (the change's left lines), false for the right one
     */
    void changeClicked(@NotNull ConflictRange change, boolean left);
}
