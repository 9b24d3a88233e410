package nortania;

import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Set;

/**
 * After the Set Time dialog: sets the chosen time as the modification time of the paths.
 */
class SetTimeCallback extends Task {
    final SetTimeAction action;
    final SetTimeDialog dialog;
    final Set<Path> paths;

    SetTimeCallback(SetTimeAction action, SetTimeDialog dialog, Set<Path> paths) {
        this.action = action;
        this.dialog = dialog;
        this.paths = paths;
    }

    @Override
    protected void execute() {
        FileTime time = FileTime.fromMillis(dialog.getTime().getTime());
        action.context.queueTask(() -> action.setTimes(paths, time));
    }
}
