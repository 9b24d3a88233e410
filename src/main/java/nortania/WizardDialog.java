/*
 * Builds a modal wizard shell with a header panel, a stacked content area holding one control per
 * page, and a row of Back, Next, Finish and Cancel buttons. Subclasses add pages in createPages,
 * each registering through addPage from its constructor, and choose a start page in
 * selectInitialPage. populateShell calls both in that order, and afterwards pages and pageControls
 * stay parallel by index. showPage swaps the visible control and updates the header and buttons.
 * Finish walks the pages through saveFrom: each saveSettings calls back to save the next page, and
 * the dialog closes with 0 after the last.
 */
package nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that leads through pages with Back and Next: a header with the wizard's title and the page's
 * description, the page, and Back, Next, Finish and Cancel. Finish saves every page in turn; it returns 0 from
 * {@link #open()}, Cancel {@link ChoiceResult#CANCEL}.
 */
public abstract class WizardDialog extends ChoiceResult {

    /**
     * The header of the wizard: its bold title and the description of the page shown.
     */
    public static final class Header {
        /**
         * Kept so that a title set before populateShell creates the label can be copied into the
         * label there.
         */
        private String title = "";
        private Label titleLabel;
        private Label descriptionLabel;

        public void setTitle(@NotNull String title) {
            this.title = title;
            if (titleLabel != null && !titleLabel.isDisposed()) {
                titleLabel.setText(title);
            }
        }

        /**
         * Works only once populateShell has created descriptionLabel; showPage calls it, and
         * fitShell then grows the window if the new text needs more room.
         */
        void setDescription(@NotNull String description) {
            descriptionLabel.setText(description);
            fitShell(descriptionLabel.getShell());
        }
    }

    private final String helpId;
    private final SyncState state;
    private final SettingsAccess setupFiles;
    private final AppSettings appSettings;
    private final AppInfo appInfo;
    private final PanelFactory panelFactory;
    private final Header header = new Header();
    private final List<WizardPage> pages = new ArrayList<>();
    private final List<Control> pageControls = new ArrayList<>();
    private Composite contentArea;
    private StackLayout stack;
    private Button backButton;
    private Button nextButton;
    /**
     * Index of the page shown, -1 until showPage first runs; populateShell checks for -1 to see
     * whether selectInitialPage showed anything.
     */
    private int current = -1;
    @Nullable
    private Path licenseFile;

    protected WizardDialog(@NotNull String helpId, @NotNull SyncState state, @NotNull SettingsAccess setupFiles,
                           @NotNull AppSettings appSettings, @NotNull AppInfo appInfo,
                           @NotNull PanelFactory panelFactory, @NotNull PanelContext context) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, BuildInfo.getProductName(), context);
        this.helpId = helpId;
        this.state = state;
        this.setupFiles = setupFiles;
        this.appSettings = appSettings;
        this.appInfo = appInfo;
        this.panelFactory = panelFactory;
    }

    /**
     * Creates the pages; each adds itself.
     */
    protected abstract void createPages();

    /**
     * Shows the page to start with.
     */
    protected abstract void selectInitialPage();

    void addPage(@NotNull WizardPage page) {
        pages.add(page);
    }

    public void setWindowTitle(@NotNull String title) {
        setTitle(title);
    }

    @NotNull
    public Header getHeader() {
        return header;
    }

    @NotNull
    public String getHelpId() {
        return helpId;
    }

    @NotNull
    public SyncState getState() {
        return state;
    }

    @NotNull
    public SettingsAccess getSetupFiles() {
        return setupFiles;
    }

    @NotNull
    public AppSettings getAppSettings() {
        return appSettings;
    }

    @NotNull
    public AppInfo getAppInfo() {
        return appInfo;
    }

    @NotNull
    public PanelFactory getPanelFactory() {
        return panelFactory;
    }

    /**
     * Returns the shell the pages open their own dialogs (file choosers, messages) over.
     */
    @NotNull
    public Shell getDialogParent() {
        return getShell();
    }

    /**
     * Returns the area the pages are shown in.
     */
    @NotNull
    public Composite getContentArea() {
        // Before populateShell creates the content area, the shell is returned in its place.
        return contentArea != null ? contentArea : getShell();
    }

    /**
     * Sets the licence file the setup brought, which the licence page offers to import.
     */
    public void setLicenseFile(@Nullable Path licenseFile) {
        this.licenseFile = licenseFile;
    }

    @Nullable
    public Path getLicenseFile() {
        return licenseFile;
    }

    @Override
    protected void populateShell(@NotNull Shell shell) {
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        shell.setLayout(layout);

        final Composite headerPanel = ControlFactory.createThemedPanel(shell);
        headerPanel.setLayout(new GridLayout(1, false));
        headerPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        // The header labels are created here and handed to the Header so its setters can reach
        // them.
        header.titleLabel = new Label(headerPanel, SWT.NONE);
        header.titleLabel.setText(header.title);
        ConfirmDialog.setBold(header.titleLabel);
        header.descriptionLabel = new Label(headerPanel, SWT.WRAP);
        final GridData descriptionData = new GridData(SWT.FILL, SWT.TOP, true, false);
        // A width hint lets the wrapping description break into lines at 500 pixels.
        descriptionData.widthHint = 500;
        header.descriptionLabel.setLayoutData(descriptionData);
        new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        contentArea = new Composite(shell, SWT.NONE);
        contentArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        stack = new StackLayout();
        // Each page control is stacked here with a 10-pixel margin, and only stack.topControl is
        // visible.
        stack.marginWidth = 10;
        stack.marginHeight = 10;
        contentArea.setLayout(stack);

        // The pages must exist before the loop runs, because the loop creates each control as a
        // child of the content area and stores it at the same index as its page.
        createPages();
        for (WizardPage page : pages) {
            final Control control = page.createControl(contentArea);
            // Each page's performApply runs once, right after its control is created, into a fresh
            // SearchInput that is then finished.
            final SearchInput input = SearchInput.create();
            page.performApply(input);
            input.finish();
            pageControls.add(control);
        }

        new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.TOP, true, false));
        // Four equal columns keep the four buttons the same width.
        buttons.setLayout(new GridLayout(4, true));
        backButton = createButton(buttons, "< &Back");
        // Back and Next step the index by one, and showPage ignores any index outside the pages.
        backButton.addListener(SWT.Selection, e -> showPage(current - 1));
        nextButton = createButton(buttons, "&Next >");
        nextButton.addListener(SWT.Selection, e -> showPage(current + 1));
        final Button finishButton = createButton(buttons, "&Finish");
        finishButton.addListener(SWT.Selection, e -> finish());
        final Button cancelButton = createButton(buttons, Messages.cancelLabel());
        cancelButton.addListener(SWT.Selection, e -> close(CANCEL));
        setDefaultButton(finishButton);

        // This runs only after the buttons exist, because showPage enables and disables them. If
        // the subclass showed no page, the first page is shown; with no pages, nothing is shown.
        selectInitialPage();
        if (current < 0 && !pages.isEmpty()) {
            showPage(0);
        }
    }

    /**
     * Shows the page.
     */
    public void showPage(@NotNull ConfigPage page) {
        // A page that is not in this wizard's list throws rather than being ignored.
        final int index = pages.indexOf(page);
        if (index < 0) {
            throw new IllegalArgumentException("Not a page of this wizard: " + page.getTitle());
        }
        showPage(index);
    }

    private void showPage(int index) {
        // An out-of-range index does nothing, so Back on the first page or Next on the last
        // changes nothing.
        if (index < 0 || index >= pages.size()) {
            return;
        }
        current = index;
        final WizardPage page = pages.get(index);
        stack.topControl = pageControls.get(index);
        header.setDescription(page.getDescription() != null ? page.getDescription() : "");
        backButton.setEnabled(index > 0);
        // Next is disabled on the last page and Back on the first, while Finish stays enabled on
        // every page.
        nextButton.setEnabled(index < pages.size() - 1);
        contentArea.layout(true, true);
    }

    /**
     * Saves the pages one after the other; a page that does not save (invalid input) is shown and the wizard
     * stays open.
     */
    private void finish() {
        saveFrom(0);
    }

    /**
     * Each page is shown before it saves, so any error it reports is seen on that page.
     * saveFrom(index + 1) runs only if saveSettings calls onReady. With three pages, page 0 saves,
     * then page 1, then page 2, and saveFrom(3) closes with 0. A page that never calls back leaves
     * the wizard open on that page.
     */
    private void saveFrom(int index) {
        if (index >= pages.size()) {
            close(0);
            return;
        }
        final WizardPage page = pages.get(index);
        showPage(index);
        page.saveSettings(() -> saveFrom(index + 1));
    }

    /**
     * Lets the pages save what they keep on closing while their controls still exist, then closes.
     */
    @Override
    protected void onClose(int result) {
        // Pages are disposed before the base close runs, while their controls still exist.
        pages.forEach(WizardPage::dispose);
        super.onClose(result);
    }

    /**
     * Lays the shell out again, growing it if its content needs more room now.
     */
    static void fitShell(@NotNull Shell shell) {
        // The shell only grows, and only while it is visible: at 500x300 with a preferred 520x280
        // it becomes 520x300. Layout runs in every case.
        final org.eclipse.swt.graphics.Point preferred = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        final org.eclipse.swt.graphics.Point size = shell.getSize();
        if (shell.isVisible() && (preferred.x > size.x || preferred.y > size.y)) {
            shell.setSize(Math.max(preferred.x, size.x), Math.max(preferred.y, size.y));
        }
        shell.layout(true, true);
    }

    @NotNull
    private static Button createButton(@NotNull Composite parent, @NotNull String text) {
        final Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return button;
    }
}
