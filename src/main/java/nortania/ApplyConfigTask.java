package nortania;

final class ApplyConfigTask extends Action {

    private final Application app;
    private final PanelContext context;

    public ApplyConfigTask(final Application app, final PanelContext context)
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
