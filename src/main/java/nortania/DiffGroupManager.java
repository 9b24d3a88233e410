/*
 * Registers DiffPanel instances as groups and removes them, and exposes the resulting collection
 * and a GroupContext.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public interface DiffGroupManager {
    GroupCollection getGroups();

    void addGroup(DiffPanel panel);

    void removeGroup(DiffPanel panel);

    @NotNull
    GroupContext getContext();
}
