package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Installs key listeners as display filters, so that they see every key press of the display before the
 * focused control does.
 */
public final class ListenerUtil
{
	private ListenerUtil()
	{
	}

	public static void addFilter( @NotNull Listener keyListener, @NotNull Display display )
	{
		display.addFilter( SWT.KeyDown, keyListener );
	}

	public static void removeFilter( @NotNull Listener keyListener, @NotNull Display display )
	{
		display.removeFilter( SWT.KeyDown, keyListener );
	}
}
