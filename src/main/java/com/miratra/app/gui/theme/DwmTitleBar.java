/*
 * Loads the Windows dwmapi library through JNA when constructed and, for a given native window
 * handle, sets the configured window attribute to the int value 1. Load or call failures are
 * logged rather than thrown.
 */
package com.miratra.app.gui.theme;

import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

class DwmTitleBar
{
	private QPropertyTheme.Dwmapi dwmApi;
	private int attribute;

	DwmTitleBar( int attribute )
	{
		try
		{
			this.attribute = attribute;
			// If this throws, dwmApi stays null and applyToWindow returns without doing anything.
			dwmApi = Native.load( "dwmapi", QPropertyTheme.Dwmapi.class );
		}
		catch( Exception e )
		{
			QPropertyTheme.LOG.error( e );
		}
	}

	void applyToWindow( long widgetId )
	{
		if( dwmApi == null )
		{
			return;
		}

		try
		{
			// The attribute value is passed as a 4-byte int.
			final int sizeOfInt = 4;
			dwmApi.DwmSetWindowAttribute( widgetId, attribute, new IntByReference( 1 ), sizeOfInt );
		}
		catch( Exception e )
		{
			QPropertyTheme.LOG.error( e );
		}
	}
}
