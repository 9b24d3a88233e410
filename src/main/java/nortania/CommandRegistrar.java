package nortania;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import com.miratra.nortania.MainController;
import com.miratra.nortania.SyncArguments;

/**
 * Registers the commands that hand another copy's command line to the running program.
 */
public final class CommandRegistrar {

    private CommandRegistrar() {
    }

    /**
     * Adds the "open" command: the paths of the other copy's command line open as they would at the start
     * (directory compare, file compare, file merge, else the welcome dialog).
     */
    public static void register(@NotNull CommandServer server, @NotNull MainController controller) {
        server.addCommand(new CommandServer.Command() {
            @NotNull
            @Override
            public String getName() {
                return "open";
            }

            @Override
            public boolean execute(@NotNull List<String> arguments) {
                final SyncArguments request = new SyncArguments(arguments);
                Display.getDefault().syncExec(() -> controller.handleRequest(request));
                return true;
            }
        });
    }
}
