package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message dialog: an icon beside a bold introductory message, an
 * optional short description and the details, above the buttons. By
 * default it has a single Close button.
 */
public class ConfirmDialog extends MessageDialogBase {

    /**
     * The width of the texts of a message, in average characters.
     */
    private static final int TEXT_COLUMNS = 70;

    static final Logger logger = LoggerFactory.getLogger("nortania.dialogs");

    public static final IconMessage QUESTION_ICON = createIcon("Question", SWT.ICON_QUESTION);

    public static final IconMessage WARNING_ICON = createIcon("Warning", SWT.ICON_WARNING);

    public static final IconMessage ERROR_ICON = createIcon("Error", SWT.ICON_ERROR);

    public static final IconMessage INFORMATION_ICON = createIcon("Information", SWT.ICON_INFORMATION);

    /**
     * Create a message dialog.
     *
     * @param message the icon message of the dialog.
     * @param title the title of the dialog window, or null to use the text
     *     of the icon message.
     * @param subtitle the introductory message.
     * @param description a short text description of the message, or null.
     * @param details the long text description of the subtitle and
     *     description, or null.
     * @param context the context of the dialog.
     */
    public ConfirmDialog(@NotNull IconMessage message,
                         @Nullable String title,
                         @NotNull String subtitle,
                         @Nullable String description,
                         @Nullable String details,
                         @NotNull PanelContext context) {
        this(SWT.DIALOG_TRIM, message, title, subtitle, description, details,
            context);
    }

    /**
     * Create a message dialog with the given shell style.
     *
     * @see #ConfirmDialog(IconMessage, String, String, String, String, PanelContext)
     */
    public ConfirmDialog(int style,
                         @NotNull IconMessage message,
                         @Nullable String title,
                         @NotNull String subtitle,
                         @Nullable String description,
                         @Nullable String details,
                         @NotNull PanelContext context) {
        super(style, title != null? title : message.getText(), context);
        this.message = message;
        this.subtitle = subtitle;
        this.description = description;
        this.details = details;
    }

    /**
     * Show a control below the texts of the message; it is moved into the
     * dialog when the dialog opens.
     */
    public void setAdditionalControl(@Nullable Control control) {
        additionalControl = control;
    }

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        Composite panel = ControlFactory.createThemedPanel(parent);
        int spacing = Theme.getInstance().getSpacing() *
            CompositeMetrics.getScale(panel);

        LayoutBuilder g = LayoutBuilder.forComposite(panel);
        g.addColumn2();
        g.addColumn(2 * spacing);
        int textColumn = g.addFillColumn();

        int firstRow = g.addRow();
        g.addControlWithFlags(message.createControl(panel), firstRow, 0,
            false, false, false, false);

        Label subtitleLabel = ControlFactory.createStyledLabel(subtitle,
            SWT.LEFT | SWT.WRAP, panel);
        setBold(subtitleLabel);
        g.addControl(wrap(subtitleLabel), firstRow, textColumn);

        for (String text : new String[] { description, details }) {
            if (text == null)
                continue;
            g.addRow(spacing);
            Label label = ControlFactory.createStyledLabel(text,
                SWT.LEFT | SWT.WRAP, panel);
            g.addControl(wrap(label), g.addRow(), textColumn);
        }

        if (additionalControl != null) {
            additionalControl.setParent(panel);
            g.addRow(spacing);
            g.addControl(additionalControl, g.addFillRow(), textColumn);
        }
        return panel;
    }

    /**
     * Create the buttons: a single Close button.
     */
    @Override
    @Nullable
    protected Button createButtons(@NotNull DialogButtonBuilder buttonBuilder,
                                   @NotNull SearchInput input) {
        return createButton(
            new DialogAction(this, Messages.closeLabel(), CANCEL),
            ButtonType.CANCEL, buttonBuilder, null);
    }

    @NotNull
    private static IconMessage createIcon(@NotNull String text, int systemImage) {
        // the first dialog may be asked for by a worker thread (an Operation's error); system images are the UI thread's
        Display display = Display.getDefault();
        Image[] image = new Image[1];
        display.syncExec(new Runnable() { // not a lambda: the UI thread must not wait for this class's initialization
            @Override
            public void run() {
                image[0] = display.getSystemImage(systemImage);
            }
        });
        return new IconMessage(text, image[0], null);
    }

    /**
     * Let the wrapping label break its text at {@link #TEXT_COLUMNS}
     * average characters.
     */
    @NotNull
    private static Label wrap(@NotNull Label label) {
        int maxWidth = TEXT_COLUMNS * CompositeMetrics.getCharWidth(label);
        if (label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x > maxWidth)
            Layouts.setSizeOverride(label, label.computeSize(maxWidth, SWT.DEFAULT));
        return label;
    }

    /**
     * Shows the label's text in bold; the font goes with the label.
     */
    static void setBold(@NotNull Label label) {
        FontData[] data = label.getFont().getFontData();
        for (FontData d : data)
            d.setStyle(d.getStyle() | SWT.BOLD);
        Font bold = new Font(label.getDisplay(), data);
        label.setFont(bold);
        label.addListener(SWT.Dispose, (e) -> bold.dispose());
    }

    @NotNull
    private final IconMessage message;

    @NotNull
    private final String subtitle;

    @Nullable
    private final String description;

    @Nullable
    private final String details;

    @Nullable
    private Control additionalControl;
}
