package nortania;

import org.eclipse.swt.SWT;

/**
 * Facts about the widget toolkit SWT runs on; for the operating system see {@link Platform}.
 */
public final class OsInfo
{
	private OsInfo()
	{
	}

	public static boolean isGtk()
	{
		return "gtk".equals( SWT.getPlatform() );
	}
}
