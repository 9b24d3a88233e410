package nortania;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The licence part of the About dialog: who the licence is for, its type, its dates, and a button for the licence
 * action.
 */
public final class LicensePanel {
    /** The width in pixels of the licence texts in a dialog. */
    public static final int DEFAULT = 420;

    @NotNull
    private final SettingsLocation license;
    @Nullable
    private final ModeSettings mode;
    private final boolean detailed;

    /**
     * @param detailed whether the licence's id and file location are shown too.
     */
    public LicensePanel(@NotNull SettingsLocation license, @Nullable ModeSettings mode, boolean detailed) {
        this.license = license;
        this.mode = mode;
        this.detailed = detailed;
    }

    /**
     * Adds the panel's rows to the parent (a composite with a GridLayout) and a button that performs the action.
     */
    public void fill(@NotNull Action action, @NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        panel.setLayout(layout);
        DateFormat dates = DateFormat.getDateInstance(DateFormat.LONG);
        if (mode != null && !license.isLicensed()) {
            addRow(panel, "Use:", describe(mode.getLicenseType()));
            if (mode.getLicenseType() == ModeSettings.LicenseType.EVALUATION && mode.getEvaluationEnd() != null) {
                addRow(panel, "Evaluation until:", dates.format(mode.getEvaluationEnd()));
            }
        }
        Date supportEnd = license.getSupportEndDate();
        if (supportEnd != null) {
            addRow(panel, "Support until:", dates.format(supportEnd));
        }
        if (detailed && license.isLicensed()) {
            addRow(panel, "License id:", String.valueOf(license.getId()));
            addRow(panel, "License file:", String.valueOf(license.getRoot()));
        }
        Button button = new Button(panel, SWT.PUSH);
        button.setText(action.getName() != null ? action.getName() : "Register...");
        button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        button.addListener(SWT.Selection, event -> action.perform());
    }

    private static void addRow(@NotNull Composite panel, @NotNull String name, @NotNull String value) {
        new Label(panel, SWT.NONE).setText(name);
        Label label = new Label(panel, SWT.WRAP);
        label.setText(value);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = DEFAULT / 2;
        label.setLayoutData(data);
    }

    @NotNull
    private static String describe(@Nullable ModeSettings.LicenseType type) {
        if (type == null) {
            return "Not chosen yet";
        }
        switch (type) {
            case EVALUATION:
                return "Evaluation for commercial use";
            case REGISTERED:
                return "Commercial use (registered)";
            default:
                return "Non-commercial use";
        }
    }
}
