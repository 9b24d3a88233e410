package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.Set;

import org.eclipse.swt.widgets.Display;

/**
 * Reads the modification time the Set Time dialog starts with (the latest one of the paths) off the UI thread, then
 * opens the dialog.
 */
class SetTimeTask implements Runnable {
    final SetTimeAction action;
    final Set<Path> paths;
    final Browser browser;

    SetTimeTask(SetTimeAction action, Set<Path> paths, Browser browser) {
        this.action = action;
        this.paths = paths;
        this.browser = browser;
    }

    @Override
    public void run() {
        long latest = 0;
        for (Path path : paths) {
            try {
                latest = Math.max(latest, Files.getLastModifiedTime(path).toMillis());
            } catch (IOException e) {
                // the dialog starts with the time of the other paths, or now
            }
        }
        Date date = latest > 0 ? new Date(latest) : new Date();
        Display.getDefault().asyncExec(() -> action.showTimeDialog(paths, date, browser));
    }
}
