package nortania;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * A tab folder drawn by SWT itself rather than by the system, so that the theme can colour it with the
 * "tabFolder" keys on every platform.
 */
public class ThemedTabFolder extends CTabFolder
{
	public ThemedTabFolder( @NotNull Composite parent, int style )
	{
		super( parent, style );
	}
}
