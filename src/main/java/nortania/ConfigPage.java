package nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A page of settings: a title and the controls to edit them.
 */
public interface ConfigPage {

    String getTitle();

    @NotNull
    Control createControl(@NotNull Composite parent);

    /**
     * Lets the input give the page's controls their mnemonics.
     */
    void performApply(@NotNull SearchInput input);
}
