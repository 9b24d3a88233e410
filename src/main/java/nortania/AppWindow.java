package nortania;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * A top-level window of the program, as the {@link FileManager} keeps it.
 */
public interface AppWindow {

    @NotNull
    Shell getShell();
}
