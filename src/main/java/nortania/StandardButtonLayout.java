/*
 * Lays out the builder's button groups in one row for build(). Right-aligned gives other,
 * dangerous, the extra control, cancel, affirmation; otherwise other, the extra control,
 * affirmation, dangerous, cancel.
 */
package nortania;

/**
 * The standard order of the button groups, depending on the dismissal
 * alignment.
 */
class StandardButtonLayout extends ButtonLayout {

    StandardButtonLayout(DialogButtonBuilder dialog) {
        super(dialog);
        this.dialog = dialog;
    }

    @Override
    public void layout(LayoutBuilder grid)
    {
        if (dialog.isRightAligned()) {
            layoutButtons(dialog.otherControls, grid);
            layoutButtons(dialog.dangerousControls, grid);
            // layoutFirst puts the extra control in a fill column, or without one starts a new
            // group, so the buttons after it are set apart from those before.
            layoutFirst(grid);
            layoutButtons(dialog.cancelControls, grid);
            layoutButtons(dialog.affirmationControls, grid);
        } else {
            layoutButtons(dialog.otherControls, grid);
            layoutFirst(grid);
            layoutButtons(dialog.affirmationControls, grid);
            layoutButtons(dialog.dangerousControls, grid);
            layoutButtons(dialog.cancelControls, grid);
        }
    }

    final DialogButtonBuilder dialog;
}
