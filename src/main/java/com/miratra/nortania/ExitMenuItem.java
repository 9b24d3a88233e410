/*
 * Menu action named "Exit" that, when executed, asks the file manager given to its constructor to
 * exit.
 */
package com.miratra.nortania;

import org.jetbrains.annotations.NotNull;

import nortania.Action;
import nortania.FileManager;

public final class ExitMenuItem extends Action {
    private final FileManager controller;

    public ExitMenuItem(@NotNull final FileManager controller) {
        this.controller = controller;
        setName("Exit");
        setDescription("Exit NortaNia");
    }

    @Override
    protected void execute() {
        this.controller.exit();
    }
}
