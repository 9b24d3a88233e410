/*
 * Builds a three-column grid with one radio button per offered licence type, each followed by its
 * explanation, plus a licence-file row under the registered type; apply() later reads the
 * selection back and commits it. createControl must run before apply, because apply and showError
 * use the buttons map, errorLabel and licenseFileField that createControl fills. The buttons map
 * is the shared state: the click listeners keep at most one button selected, updateEnabled ties
 * the file field to the registered button, and apply scans the map for the chosen type. A failed
 * check writes its reason to the red error label and refits the shell.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The choice of the licence type, as the setup wizard's licence page and the licence panel show it: evaluation,
 * commercial use with a licence file (which must pass the licence check) and non-commercial use, each with its
 * explanation.
 */
final class LicenseChoice {

    private final List<ModeSettings.LicenseType> options;
    private final LicenseTextProvider texts;
    private final SettingsAccess access;
    @Nullable
    private final String message;
    @Nullable
    private final String licenseServerUrl;
    @Nullable
    private final Path initialLicenseFile;
    private final Predicate<String> urlOpener;
    /**
     * An EnumMap iterates in the enum's declaration order, not in the order of options.
     */
    private final Map<ModeSettings.LicenseType, Button> buttons = new EnumMap<>(ModeSettings.LicenseType.class);
    /**
     * Stays null when REGISTERED is not offered, since only createLicenseFileRow creates it;
     * updateEnabled checks for this. apply reads it only when REGISTERED is chosen, which implies
     * the row exists.
     */
    private Text licenseFileField;
    private Label errorLabel;

    LicenseChoice(@NotNull List<ModeSettings.LicenseType> options, @NotNull LicenseTextProvider texts,
                  @NotNull SettingsAccess access, @Nullable String message, @Nullable String licenseServerUrl,
                  @Nullable Path initialLicenseFile, @NotNull Predicate<String> urlOpener) {
        this.options = options;
        this.texts = texts;
        this.access = access;
        this.message = message;
        this.licenseServerUrl = licenseServerUrl;
        this.initialLicenseFile = initialLicenseFile;
        this.urlOpener = urlOpener;
    }

    @NotNull
    Control createControl(@NotNull Composite parent, int width) {
        final Composite panel = ControlFactory.createThemedPanel(parent);
        // Three columns fit the licence-file row (label, field, Browse button); every other child
        // spans all three.
        panel.setLayout(new GridLayout(3, false));
        if (message != null) {
            // The message gets indent 0, while the explanations below get 20 so they line up under
            // the radio buttons' text.
            addText(panel, message, width, 0);
        }
        for (ModeSettings.LicenseType type : options) {
            final Button button = new Button(panel, SWT.RADIO);
            button.setText(getTitle(type));
            button.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
            buttons.put(type, button);
            // the explanations between the buttons part SWT's radio groups: a click chooses this one, clears the others
            button.addListener(SWT.Selection, e -> {
                buttons.values().forEach(other -> other.setSelection(other == button));
                updateEnabled();
            });
            addText(panel, getMessage(type), width, 20);
            if (type == ModeSettings.LicenseType.REGISTERED) {
                createLicenseFileRow(panel);
            }
        }
        // Created empty after all options; widthHint makes a long error wrap at the given width
        // like the other texts.
        errorLabel = new Label(panel, SWT.WRAP);
        errorLabel.setForeground(panel.getDisplay().getSystemColor(SWT.COLOR_RED));
        final GridData errorData = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);
        errorData.widthHint = width;
        errorLabel.setLayoutData(errorData);

        // nothing is chosen for the user, except the licence file a setup brought
        if (initialLicenseFile != null && buttons.containsKey(ModeSettings.LicenseType.REGISTERED)) {
            // get cannot return null here because containsKey was checked in the same condition.
            buttons.get(ModeSettings.LicenseType.REGISTERED).setSelection(true);
        }
        // setSelection does not fire the Selection listener, so the field's enabled state is set
        // here: enabled only when the setup's file preselected REGISTERED.
        updateEnabled();
        return panel;
    }

    /**
     * Fills one grid row: an indented label, a field that takes the spare width, and a Browse
     * button. The optional link gets a full-width row of its own.
     */
    private void createLicenseFileRow(@NotNull Composite panel) {
        final Label label = new Label(panel, SWT.NONE);
        label.setText("License file:");
        final GridData labelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        labelData.horizontalIndent = 20;
        label.setLayoutData(labelData);
        licenseFileField = new Text(panel, SWT.BORDER | SWT.SINGLE);
        licenseFileField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (initialLicenseFile != null) {
            licenseFileField.setText(initialLicenseFile.toString());
        }
        final Button browse = new Button(panel, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            final FileDialog dialog = new FileDialog(panel.getShell(), SWT.OPEN);
            dialog.setText("License File");
            // open returns null when the user cancels, which leaves the field's text unchanged.
            final String file = dialog.open();
            if (file != null) {
                licenseFileField.setText(file);
            }
        });
        if (licenseServerUrl != null) {
            final Link link = new Link(panel, SWT.NONE);
            link.setText("<a>Request a license</a> from the " + BuildInfo.getProductName() + " web site.");
            final GridData linkData = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);
            linkData.horizontalIndent = 20;
            link.setLayoutData(linkData);
            link.addListener(SWT.Selection, e -> urlOpener.test(licenseServerUrl));
            LinkHandler.addMenu(link, point -> licenseServerUrl);
        }
    }

    private void updateEnabled() {
        final Button registered = buttons.get(ModeSettings.LicenseType.REGISTERED);
        if (registered != null && licenseFileField != null) {
            // Enables the field exactly while the registered button is selected, so a typed path
            // is kept but cannot be edited under another type.
            licenseFileField.setEnabled(registered.getSelection());
        }
    }

    /**
     * widthHint makes the wrapped text break at the given width instead of one long line; indent
     * shifts it right within its span.
     */
    private static void addText(@NotNull Composite panel, @NotNull String text, int width, int indent) {
        final Label label = new Label(panel, SWT.WRAP);
        label.setText(text);
        final GridData data = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);
        data.widthHint = width;
        data.horizontalIndent = indent;
        label.setLayoutData(data);
    }

    @NotNull
    private String getTitle(@NotNull ModeSettings.LicenseType type) {
        // Any type other than EVALUATION and REGISTERED gets the non-commercial title, the same
        // mapping getMessage uses.
        switch (type) {
            case EVALUATION:
                return texts.getEvaluationTitle();
            case REGISTERED:
                return texts.getRegisteredTitle();
            default:
                return texts.getNonCommercialTitle();
        }
    }

    @NotNull
    private String getMessage(@NotNull ModeSettings.LicenseType type) {
        switch (type) {
            case EVALUATION:
                return texts.getEvaluationMessage();
            case REGISTERED:
                return texts.getRegisteredMessage();
            default:
                return texts.getNonCommercialMessage();
        }
    }

    /**
     * Applies the chosen licence type. A licence file must pass the licence check; if it does not, or nothing is
     * chosen, the reason is shown and false returned.
     */
    boolean apply(@NotNull ModeSettings mode) {
        ModeSettings.LicenseType chosen = null;
        // Should several buttons be selected, the last in enum order wins; the click listeners
        // keep it to one.
        for (Map.Entry<ModeSettings.LicenseType, Button> entry : buttons.entrySet()) {
            if (entry.getValue().getSelection()) {
                chosen = entry.getKey();
            }
        }
        if (chosen == null) {
            showError("Please choose how you will use " + BuildInfo.getProductName() + ".");
            return false;
        }
        final java.util.Date evaluationEnd = mode.getEvaluationEnd();
        // A null end date skips the expiry check, and a current time equal to the end still counts
        // as within the evaluation.
        if (chosen == ModeSettings.LicenseType.EVALUATION && evaluationEnd != null
            && new java.util.Date().after(evaluationEnd)) {
            showError("Your evaluation period has ended. Please provide a license or confirm non-commercial use.");
            return false;
        }
        if (chosen == ModeSettings.LicenseType.REGISTERED) {
            // Trimming makes a path of spaces count as empty.
            final String file = licenseFileField.getText().trim();
            if (file.isEmpty()) {
                showError("Please select your license file.");
                return false;
            }
            try {
                // The import runs before applyLicenseType, so a refused or unreadable file returns
                // false and leaves the mode settings unchanged.
                access.importLicense(Paths.get(file));
            } catch (IOException e) {
                showError("The license file could not be read: " + e.getMessage());
                return false;
            } catch (LicenseException e) {
                showError(e.getMessage());
                return false;
            }
        }
        // Evaluation and non-commercial choices reach this line without any file import.
        access.applyLicenseType(mode, chosen);
        // Clears any earlier error, so a successful apply leaves no stale message.
        showError("");
        return true;
    }

    private void showError(@NotNull String text) {
        errorLabel.setText(text);
        // The wrapped error text changes the label's height, so the shell is refitted to show it
        // fully.
        WizardDialog.fitShell(errorLabel.getShell());
    }
}
