package nortania;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dialog of an internal error: the headline, what to do, where the error occurred and its stack trace; the
 * buttons "Force Exit" and Close.
 */
public class ErrorDialog extends AbstractErrorDialog {

    /** The width of the texts, in average characters. */
    private static final int TEXT_COLUMNS = 80;

    /** The height of the stack trace, in lines. */
    private static final int DETAIL_LINES = 12;

    private final String headline;
    private final String message;
    private final String mostCommonCall;
    private final Throwable cause;

    /**
     * @param id the id of the dialog, for the caller.
     * @param headline the bold first line.
     * @param message what the user should do.
     * @param mostCommonCall where the error occurred.
     * @param closeable whether the user may close the dialog and go on; if not, only "Force Exit" is left.
     * @param cause the error.
     */
    public ErrorDialog(@Nullable String id, @NotNull String headline, @NotNull String message,
                       @NotNull String mostCommonCall, boolean closeable, @NotNull Throwable cause) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, headline, closeable, AppContext2.getInstance().getPanelContext());
        this.headline = headline;
        this.message = message;
        this.mostCommonCall = mostCommonCall;
        this.cause = cause;
    }

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        return createBody(parent, headline, message, mostCommonCall, getStackTrace(cause));
    }

    @Override
    @Nullable
    protected Button createButtons(@NotNull DialogButtonBuilder buttonBuilder, @NotNull SearchInput input) {
        input.add(createForceExitButton(buttonBuilder));
        return createButton(reportCheckBox, ButtonType.CANCEL, buttonBuilder, input);
    }

    /**
     * Return the stack trace of the error, with its causes.
     */
    @NotNull
    static String getStackTrace(@NotNull Throwable cause) {
        final StringWriter text = new StringWriter();
        cause.printStackTrace(new PrintWriter(text));
        return text.toString();
    }

    /**
     * Create the body of an internal-error dialog: the error icon beside the bold headline, the message and the
     * place of the error, and below them the details in a read-only text, if any.
     */
    @NotNull
    static Composite createBody(@NotNull Composite parent, @NotNull String headline, @NotNull String message,
                                @NotNull String mostCommonCall, @Nullable String details) {
        final Composite panel = ControlFactory.createThemedPanel(parent);
        final int spacing = Theme.getInstance().getSpacing() * CompositeMetrics.getScale(panel);
        final int width = TEXT_COLUMNS * CompositeMetrics.getCharWidth(panel);

        final LayoutBuilder g = LayoutBuilder.forComposite(panel);
        g.addColumn2();
        g.addColumn(2 * spacing);
        final int textColumn = g.addFillColumn();

        final int firstRow = g.addRow();
        g.addControlWithFlags(ConfirmDialog.ERROR_ICON.createControl(panel), firstRow, 0, false, false, false, false);
        final Label headlineLabel = ControlFactory.createStyledLabel(headline, SWT.LEFT | SWT.WRAP, panel);
        ConfirmDialog.setBold(headlineLabel);
        g.addControl(wrap(headlineLabel, width), firstRow, textColumn);

        for (String text : new String[] {message, "Location: " + mostCommonCall}) {
            g.addRow(spacing);
            g.addControl(wrap(ControlFactory.createStyledLabel(text, SWT.LEFT | SWT.WRAP, panel), width),
                         g.addRow(), textColumn);
        }

        if (details != null) {
            g.addRow(spacing);
            final Text detailText = new Text(panel, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
            detailText.setText(details);
            Layouts.setSizeOverride(detailText, new Point(width, DETAIL_LINES * detailText.getLineHeight()));
            g.addControl(detailText, g.addFillRow(), textColumn);
        }
        return panel;
    }

    /**
     * Let the wrapping label break its text at the width.
     */
    @NotNull
    private static Label wrap(@NotNull Label label, int width) {
        if (label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x > width) {
            Layouts.setSizeOverride(label, label.computeSize(width, SWT.DEFAULT));
        }
        return label;
    }
}
