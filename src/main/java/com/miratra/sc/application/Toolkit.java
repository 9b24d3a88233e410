package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

/**
 * What the About dialog and the licence panel ask of the desktop.
 */
public interface Toolkit {

    /**
     * Opens the address (http:, mailto:) with the desktop's program for it.
     *
     * @return whether it could be opened
     */
    boolean openUrl(@NotNull String url);
}
