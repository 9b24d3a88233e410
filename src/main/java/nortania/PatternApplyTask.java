/*
 * Confirm step of the pattern dialog. It stores the entered pattern on the owning action, where it
 * becomes the next default, and applies it to the browser as a select or deselect.
 */
package nortania;

class PatternApplyTask extends Task
{
    final PathParameterEditor dialog;
    final Browser browser;
    final SelectPatternAction owner;

    PatternApplyTask(SelectPatternAction owner,PathParameterEditor view,Browser browser) {
        this.owner=owner;
        this.dialog=view;
        this.browser=browser;
    }

    @Override
    protected void execute()
    {
        owner.pattern=dialog.getValue();
        browser.applyPattern(owner.pattern,owner.selecting);
    }
}
