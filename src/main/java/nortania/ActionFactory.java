package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the popup actions of the File Manager by kind: 1 the recent paths,
 * 2 the change-path popup, 3 the path menu.
 */
public interface ActionFactory {

    @NotNull
    Action createAction(int kind);
}
