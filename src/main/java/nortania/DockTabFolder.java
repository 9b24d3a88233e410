package nortania;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The tab folder that holds the docked views of a window; the theme colours it with the "dockTabFolder" keys,
 * including its selected tab.
 */
public class DockTabFolder extends CTabFolder
{
	public DockTabFolder( @NotNull Composite parent, int style )
	{
		super( parent, style );
	}
}
