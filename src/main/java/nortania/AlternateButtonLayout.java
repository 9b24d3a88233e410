/*
 * Lays out the builder's button groups in one grid row for buildAlternate. Right-aligned gives
 * other, cancel, then affirmation; otherwise affirmation, then cancel and other.
 */
package nortania;

/**
 * An alternative order of the button groups, depending on the dismissal
 * alignment.
 */
class AlternateButtonLayout extends ButtonLayout {

    AlternateButtonLayout(DialogButtonBuilder dialog) {
        super(dialog);
        this.dialog = dialog;
    }

    @Override
    public void layout(LayoutBuilder grid)
    {
        // markStarted sits between the groups, so the next button laid out begins a new group
        // behind a fill column, setting the affirmation buttons apart from the rest.
        if (dialog.isRightAligned()) {
            layoutButtons(dialog.otherControls, grid);
            layoutButtons(dialog.cancelControls, grid);
            markStarted();
            layoutButtons(dialog.affirmationControls, grid);
        } else {
            layoutButtons(dialog.affirmationControls, grid);
            markStarted();
            layoutButtons(dialog.cancelControls, grid);
            layoutButtons(dialog.otherControls, grid);
        }
    }

    final DialogButtonBuilder dialog;
}
