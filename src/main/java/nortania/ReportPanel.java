package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The button of an error report dialog that copies the report to the clipboard, so that the user can paste it
 * into a mail or a bug report.
 */
public final class ReportPanel extends Action {

    private final String report;
    private final PanelContext context;

    /**
     * @param name the label of the button.
     * @param description the tool tip of the button.
     * @param report the text of the report.
     * @param context the context of the dialog.
     */
    public ReportPanel(@NotNull String name, @NotNull String description, @NotNull String report,
                       @NotNull PanelContext context) {
        super(name);
        setDescription(description);
        this.report = report;
        this.context = context;
    }

    @Override
    protected void execute() {
        CompositeMetrics.copyToClipboard(report, context.getShell() != null ? context.getShell().getDisplay()
                                                                            : Display.getDefault());
    }
}
