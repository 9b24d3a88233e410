/*
 * Shared setup for rename dialogs: the wording depends on whether a directory is renamed, entered
 * values are kept in the page storage under the key "rename", and the dialog is bound to the
 * browser's shell.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class RenameDialogBase extends PathParameterEditor {
    public RenameDialogBase(boolean directory, @Nullable String name, Browser browser, @NotNull MainPage page) {
        super("Rename", directory ? "Rename directory" : "Rename file", "Enter new name", directory ? "Directory Name" : "File Name", name, "Rename", page.getShell());
        if (page == null) {
            $$$reportNull$$$0(3);
        }

        this.setStorage("rename", page.getStorage());
        this.setShell(browser.getShell());
    }

    /**
     * Reports argument 3, the page, whatever index it is given.
     */
    private static void $$$reportNull$$$0(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "3");
        throw new IllegalArgumentException(message);
    }
}
