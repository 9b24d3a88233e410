/*
 * Select or deselect by file pattern, plus factories for the plain select-all, deselect-all,
 * invert and toggle actions on the current pane. execute opens a PatternDialog worded for the
 * chosen mode and prefilled with the last pattern. Its PatternApplyTask then stores the confirmed
 * pattern here and applies it to the browser that was current when the dialog opened.
 */
package nortania;

public class SelectPatternAction extends Action
{
    private final FolderComparison context;
    private final PanelContext shell;

    public static Action selectAction(FolderComparison context)
    {
        return new SelectAllAction(context);
    }

    public static Action deselectAction(FolderComparison context)
    {
        return new DeselectAllAction(context);
    }

    /** "Invert Selection": the entries of the current pane that were not selected become the selected ones. */
    public static Action createInvert(FolderComparison context)
    {
        return new Action() {
            @Override
            protected void execute() {
                context.getCurrent().invertSelection();
            }
        };
    }

    /** "Toggle Selection": selects or deselects the entry with the cursor, and the cursor moves to the next one. */
    public static Action createSelect(FolderComparison context)
    {
        return new Action() {
            @Override
            protected void execute() {
                context.getCurrent().toggleSelection();
            }
        };
    }

    final boolean selecting;
    /**
     * Starts as *, updated by PatternApplyTask on each confirm, and reused as the next default. A
     * select instance and a deselect instance keep separate patterns.
     */
    String pattern="*";

    public SelectPatternAction(
        boolean selecting,FolderComparison context,PanelContext shell)
    {
        this.selecting=selecting;
        this.context=context;
        this.shell=shell;
    }

    @Override
    protected void execute()
    {
        // Captured now; the pattern goes to this browser even if the current pane changes before
        // the dialog is confirmed.
        final Browser browser=context.getCurrent();
        final PathParameterEditor view;
        if(selecting) {
            view=new PatternDialog(
                "Select","Select by file pattern",
                "Enter the pattern for files that should be selected.",
                pattern,"Select",shell);
        }
        else {
            view=new PatternDialog(
                "Deselect","Deselect by file pattern",
                "Enter the pattern for files that should be deselected.",
                pattern,"Deselect",shell);
        }

        // The dialog's parent shell is set to the browser's shell before it is opened.
        view.setParentShell(browser.getShell());
        view.open(new PatternApplyTask(this,view,browser));
    }
}
