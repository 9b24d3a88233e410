/*
 * Task that builds the directory take's work from the confirmed dialog, using the command's sync
 * spec and task context, and runs it on the model's job runner. The display is busy while the work
 * runs and is released in finally even on failure; an IOException is logged and shown in an error
 * dialog.
 */
package nortania;

import java.io.IOException;

class SyncTaskRunner extends Task {

    final DirectoryTakeDialog owner;
    final TakeDirectoryCommand context;

    SyncTaskRunner(final TakeDirectoryCommand context, final DirectoryTakeDialog owner) {
        this.context = context;
        this.owner = owner;
    }

    @Override
    protected void execute() {
        // The task is built before the job starts, so the dialog must already have been confirmed.
        final TakeTask task = owner.createTask(context.model.getSyncSpec(), context.taskContext);
        context.model.getJobRunner().run((monitor, display) -> {
            display.setBusy(true);
            try {
                task.execute(System.currentTimeMillis(), monitor, display);
            } catch (final IOException e) {
                TakeDirectoryCommand.LOGGER.error(e.getMessage(), e);
                ErrorDialogs.show(e, context.window);
            } finally {
                display.setBusy(false);
            }
            return null;
        });
    }
}
