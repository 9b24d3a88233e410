package nortania;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The encoding setting of the files of one side of a compare, on the "File Encoding" page: detect the encoding of
 * each file, or read them all with one charset.
 */
public final class FileListSettings {

    private final List<String> charsets = new ArrayList<>(Charset.availableCharsets().keySet());

    @Nullable
    private String encoding;

    private Button detectButton;
    private Button charsetButton;
    private Combo charsetCombo;

    /**
     * Create the group of the setting.
     *
     * @param title the title of the group.
     * @param alignment aligns the columns of this group with those of the other side's.
     * @param parent the parent of the group.
     */
    @NotNull
    public Control createPanel(@NotNull String title, @NotNull AlignmentGroup alignment,
                               @NotNull Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(Translations.translateNonNull(title, ComponentType.label, parent));

        detectButton = new Button(group, SWT.RADIO);
        detectButton.setText(Translations.translateNonNull("Detect encoding of each file", ComponentType.radioButton, group));
        charsetButton = new Button(group, SWT.RADIO);
        charsetButton.setText(Translations.translateNonNull("Encoding", ComponentType.radioButton, group));
        charsetCombo = ControlFactory.createReadOnlyCombo(group);
        charsetCombo.setItems(charsets.toArray(new String[0]));
        charsetButton.addListener(SWT.Selection, (e) -> charsetCombo.setEnabled(charsetButton.getSelection()));
        alignment.add(charsetButton);
        show();

        LayoutBuilder b = LayoutBuilder.forComposite(group);
        b.addColumn2();
        b.addColumnOfSecondaryWidth();
        b.addFillColumn();
        b.addControlSpan(detectButton, b.addRow(), 0, 1, 3);
        b.addRowOfDefaultHeight();
        b.addControl(charsetButton, b.addRow(), 0);
        b.addControlWithFlags(charsetCombo, b.getLastRowIndex(), 2, false, false, false, false);
        return group;
    }

    /**
     * Let the input give the radio buttons their mnemonics.
     */
    public void apply(@NotNull SearchInput input) {
        input.add(detectButton);
        input.add(charsetButton);
    }

    /**
     * Show the saved setting.
     *
     * @param encoding the name of the charset, or null to detect the encoding.
     */
    public void load(@Nullable String encoding) {
        this.encoding = encoding != null && charsets.contains(encoding)? encoding : null;
        show();
    }

    /**
     * Return the setting shown: the name of the charset, or null to detect the encoding.
     */
    @Nullable
    public String getSettings() {
        if (charsetButton == null || charsetButton.isDisposed())
            return encoding;
        int index = charsetCombo.getSelectionIndex();
        return charsetButton.getSelection() && index >= 0? charsets.get(index) : null;
    }

    private void show() {
        if (charsetButton == null || charsetButton.isDisposed())
            return;
        boolean fixed = encoding != null;
        detectButton.setSelection(!fixed);
        charsetButton.setSelection(fixed);
        charsetCombo.setEnabled(fixed);
        int index = charsets.indexOf(fixed? encoding : Charset.defaultCharset().name());
        charsetCombo.select(Math.max(index, 0));
    }
}
