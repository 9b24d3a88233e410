package nortania;

/**
 * A task that stores whether the dialog should be shown again and then
 * invokes a runnable.
 */
class DontShowAgainCallback extends Task {

    DontShowAgainCallback(PreferenceStore store,
                          String key, DontShowAgainDialog dialog,
                          Runnable onAccept) {
        super();
        this.store = store;
        this.key = key;
        this.dialog = dialog;
        this.onAccept = onAccept;
    }

    @Override
    protected void execute() {
        // Stores the inverse of the check box: true means the dialog is to be shown again.
        store.setBoolean(key, !dialog.isChecked());
        // Runs after the preference is stored, so onAccept already sees the new value.
        onAccept.run();
    }

    final String key;

    final PreferenceStore store;

    final DontShowAgainDialog dialog;

    final Runnable onAccept;
}
