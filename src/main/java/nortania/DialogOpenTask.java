/*
 * Action that builds a new MainPage from the stored view context and shows it each time it runs.
 */
package nortania;

public class DialogOpenTask extends Action {

    private final ViewContext app;

    public DialogOpenTask(final ViewContext app)
    {
        this.app = app;
    }

    @Override
    protected void execute()
    {
        final MainPage dialog = new MainPage(app);
        dialog.show();
    }
}
