/*
 * Binds the highlighting selection action to a DiffPanel by reading and writing the panel's
 * current group as the selection.
 */
package nortania;

import org.jetbrains.annotations.Nullable;

class DefaultHighlightingSelection extends HighlightingSelectionHolder {

    final DiffPanel diffPanel;

    DefaultHighlightingSelection(PanelContext context, DiffPanel diffPanel) {
        super(context);
        this.diffPanel = diffPanel;
    }

    @Nullable
    @Override
    protected Context getSelection() {
        return diffPanel.getCurrentGroup();
    }

    @Override
    protected void setSelection(@Nullable Context selection) {
        diffPanel.setCurrentGroup(selection);
    }

}
