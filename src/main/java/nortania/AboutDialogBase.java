package nortania;

import java.text.DateFormat;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The About dialog: the program's image, name, version and build, the licence line and the licence panel, extra
 * tabs, and buttons to check for a new version and to close.
 */
public abstract class AboutDialogBase {

    /**
     * A further tab of the dialog.
     */
    public interface Tab {
        @NotNull
        String getTitle();

        void fill(@NotNull Composite parent);
    }

    @NotNull
    private final String id;
    @Nullable
    private final Runnable updateCheck;
    @NotNull
    private final SettingsLocation license;
    private final int textWidth;
    @NotNull
    private final PanelContext parent;
    @NotNull
    private String title = "About";

    /**
     * @param id names the dialog (for its stored size).
     * @param updateCheck the check the "Check for Updates" button runs, or null for no button.
     * @param application the running program.
     * @param license the licence shown.
     * @param textWidth the width in pixels of the texts, see {@link LicensePanel#DEFAULT}.
     * @param parent the window the dialog belongs to.
     */
    protected AboutDialogBase(@NotNull String id, @Nullable Runnable updateCheck,
                              @NotNull com.miratra.sc.application.Application application,
                              @NotNull SettingsLocation license, int textWidth, @NotNull PanelContext parent) {
        this.id = id;
        this.updateCheck = updateCheck;
        this.license = license;
        this.textWidth = textWidth;
        this.parent = parent;
    }

    protected void setTitle(@NotNull String title) {
        this.title = title;
    }

    @Nullable
    protected abstract Image getIcon();

    /**
     * Returns the licence line, such as "License: Demo until <date>".
     */
    @NotNull
    protected abstract String describeLicense(@NotNull SettingsLocation license, @NotNull DateFormat dateFormat);

    /**
     * Returns the further tabs ({@link Tab}s) after the first; none for a single page.
     */
    @NotNull
    protected abstract List getExtraTabs();

    /**
     * Returns the product whose version and build are shown.
     */
    @NotNull
    protected abstract ProductInfo getHelpTopic();

    /**
     * Adds the licence panel below the licence line.
     */
    protected abstract void fillPage(@NotNull SettingsLocation license, @NotNull DateFormat dateFormat, @NotNull Composite parent);

    /**
     * Opens the dialog (not modal); the listener gets its shell when it has been closed.
     *
     * @return the dialog's context, with which it can be brought to the front
     */
    @NotNull
    public PanelContext open(@NotNull Consumer<Shell> closeListener) {
        Shell parentShell = parent.getShell();
        Shell shell = parentShell != null && !parentShell.isDisposed()
                      ? new Shell(parentShell, SWT.DIALOG_TRIM)
                      : new Shell(SWT.DIALOG_TRIM);
        shell.setText(title);
        shell.setData("dialogId", id);
        shell.setLayout(new GridLayout(1, false));
        shell.addListener(SWT.Dispose, event -> closeListener.accept(shell));

        List<?> tabs = getExtraTabs();
        Composite page;
        if (tabs.isEmpty()) {
            page = new Composite(shell, SWT.NONE);
        } else {
            TabFolder folder = new TabFolder(shell, SWT.TOP);
            folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            page = new Composite(folder, SWT.NONE);
            TabItem item = new TabItem(folder, SWT.NONE);
            item.setText("General");
            item.setControl(page);
            for (Object object : tabs) {
                Tab tab = (Tab) object;
                Composite tabPage = new Composite(folder, SWT.NONE);
                tabPage.setLayout(new GridLayout(1, false));
                tab.fill(tabPage);
                TabItem tabItem = new TabItem(folder, SWT.NONE);
                tabItem.setText(tab.getTitle());
                tabItem.setControl(tabPage);
            }
        }
        fillGeneralPage(page);

        Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        buttons.setLayout(new GridLayout(updateCheck != null ? 2 : 1, true));
        if (updateCheck != null) {
            Button check = new Button(buttons, SWT.PUSH);
            check.setText("Check for Updates");
            check.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            check.addListener(SWT.Selection, event -> updateCheck.run());
        }
        Button close = new Button(buttons, SWT.PUSH);
        close.setText("Close");
        close.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        close.addListener(SWT.Selection, event -> shell.close());
        shell.setDefaultButton(close);

        shell.pack();
        if (parentShell != null && !parentShell.isDisposed()) {
            org.eclipse.swt.graphics.Rectangle bounds = parentShell.getBounds();
            org.eclipse.swt.graphics.Point size = shell.getSize();
            shell.setLocation(bounds.x + (bounds.width - size.x) / 2, bounds.y + (bounds.height - size.y) / 3);
        }
        shell.open();
        return new PanelContext(shell);
    }

    private void fillGeneralPage(@NotNull Composite page) {
        page.setLayout(new GridLayout(2, false));
        page.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Image icon = getIcon();
        Label image = new Label(page, SWT.NONE);
        if (icon != null) {
            image.setImage(icon);
        }
        image.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));

        Composite texts = new Composite(page, SWT.NONE);
        texts.setLayout(new GridLayout(1, false));
        texts.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Label name = new Label(texts, SWT.NONE);
        name.setText(BuildInfo.getProductName());
        FontData[] data = name.getFont().getFontData();
        for (FontData fontData : data) {
            fontData.setHeight(fontData.getHeight() * 3 / 2);
            fontData.setStyle(SWT.BOLD);
        }
        Font big = new Font(name.getDisplay(), data);
        name.setFont(big);
        name.addListener(SWT.Dispose, event -> big.dispose());

        ProductInfo product = getHelpTopic();
        addText(texts, "Version " + product.getVersion() + " (build " + product.getBuildNumber() + ")");
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        addText(texts, describeLicense(license, dateFormat));
        fillPage(license, dateFormat, texts);
    }

    private void addText(@NotNull Composite parent, @NotNull String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        data.widthHint = textWidth;
        label.setLayoutData(data);
    }
}
