package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

/**
 * The running program as the update check sees it: it can be told a status and be restarted.
 */
public interface ApplicationHost {

    /**
     * Tells the user the program's state, such as that a downloaded update waits to be applied.
     */
    void setStatus(@NotNull String status);

    /**
     * Returns whether {@link #restart()} starts the program again; otherwise it only exits.
     */
    boolean canRestart();

    /**
     * Exits the program and, if it can, starts it again. Must be called on the UI thread.
     */
    void restart();
}
