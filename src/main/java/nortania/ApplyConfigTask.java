/*
 * Action whose execution hands the stored panel context to the stored handler's apply method.
 */
package nortania;

final class ApplyConfigTask extends Action {

    private final ActionHandler app;
    private final PanelContext context;

    public ApplyConfigTask(final ActionHandler app, final PanelContext context)
    {
        this.app = app;
        this.context = context;
    }

    @Override
    protected void execute()
    {
        app.apply(context);
    }

}
