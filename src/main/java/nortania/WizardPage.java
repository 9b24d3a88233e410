package nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A page of a {@link WizardDialog}: it adds itself to the wizard, shows its title and description in the wizard's
 * header, and saves its settings when the wizard finishes.
 */
public abstract class WizardPage implements ConfigPage {

    private final String title;
    private final WizardDialog wizard;

    protected WizardPage(@NotNull String title, @NotNull WizardDialog wizard) {
        this.title = title;
        this.wizard = wizard;
        wizard.addPage(this);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @NotNull
    public WizardDialog getWizard() {
        return wizard;
    }

    /**
     * Returns the text the header shows below the title.
     */
    public String getDescription() {
        return "";
    }

    @NotNull
    @Override
    public abstract Control createControl(@NotNull Composite parent);

    @Override
    public void performApply(@NotNull SearchInput input) {
    }

    /**
     * Saves the page's settings when the wizard finishes, then runs onReady; a page whose input is not valid
     * tells the user and does not run it, so that the wizard stays open.
     */
    protected void saveSettings(@NotNull Runnable onReady) {
        onReady.run();
    }

    /**
     * Called when the wizard closes.
     */
    public void dispose() {
    }
}
