/*
 * When run, hands the dialog's final selection to the owning holder, so the choice is applied only
 * when this task executes.
 */
package nortania;

class HighlightingApplyTask extends Task {
    final SyntaxHighlightingPage page;
    final HighlightingSelectionHolder owner;

    HighlightingApplyTask(HighlightingSelectionHolder owner, SyntaxHighlightingPage page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    protected void execute() {
        owner.setSelection(page.selection);
    }

}
