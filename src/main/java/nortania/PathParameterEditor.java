/*
 * Dialog page with one text field for a path. The field starts from the constructor's value, is
 * checked through validate, and its text is copied into value on commit for getValue to return.
 */
package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Path parameter editor.
 */
public class PathParameterEditor extends DialogPage implements Validatable
{
	private final String pathName;

	private ContextInfo pathField;
	private String value;

	/**
	 * fieldId becomes the field's identifier, while pathFieldLabel goes to the header label. value
	 * may be null.
	 */
	public PathParameterEditor(String title, String heading, String description,
                               String fieldId, @Nullable String value, String pathFieldLabel, @NotNull PanelContext panelContext)
	{
		super(0x870, "fmName", heading, description, panelContext);
		pathName = fieldId;
		this.value = value;
		setTitle(title);
		getHeaderLabel().setText(pathFieldLabel);
	}


    @Override
    public void validate(@NotNull InputField field) throws ValidationException {
        if (field != pathField) return;
        String path = pathField.getText();
        if (path == null) throw new ValidationException();
        if (!isValidPath(path)) throw new ValidationException();
    }

    @Override
	@NotNull
    protected Control createControl(final @NotNull Composite parent) {
        Composite panel = ControlFactory.createThemedPanel(parent);
        pathField = new ContextInfo(pathName, false, panel);
        pathField.setColumns(20);
        applyText(value, pathField);
        // Registering this page as the checker is what routes pathField edits to validate.
        getEditorRegistry().registerCheckingEditor(pathField, this);

        // The layout has three columns and one row, and the field sits in cell 0,0.
        LayoutBuilder layoutBuilder = LayoutBuilder.forComposite(panel);
        layoutBuilder.addColumn2();
        layoutBuilder.addColumnOfSecondaryWidth();
        layoutBuilder.addFillColumn();
        layoutBuilder.addRow();
        layoutBuilder.addWidgetAt(pathField, 0, 0);
        return panel;
    }

    @Override
    protected void commitValue() {
        // The text is copied before super.commitValue, so value already holds it when the base
        // commit runs.
        value = pathField.getTextValue();
        super.commitValue();
    }

    /**
     * Overridable hook that sets the field's initial text.
     */
    protected void applyText(String value, ContextInfo pathField) {
        pathField.setText(value);
    }

    /**
     * Only checks the syntax through Paths.get; the path does not have to exist.
     */
    protected boolean isValidPath(String path) {
        try
        {
            Paths.get(path);
            return true;
        } catch (InvalidPathException ex) {
            return false;
        }
    }

    /**
     * Returns the constructor's value until the first commit.
     */
    public String getValue() {
		return value;
	}
}
