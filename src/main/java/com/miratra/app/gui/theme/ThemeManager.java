/*
 * Keeps one current BaseTheme for a display and hooks it into SWT's skin events, so every
 * reskinned widget passes through theme.apply. Changing the theme suspends and detaches the old
 * one, attaches the new one, and reskins every open shell.
 */
package com.miratra.app.gui.theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ThemeManager
{
	private final Display display;
	private BaseTheme theme;

	public ThemeManager( @NotNull Display display )
	{
		this.display = display;

		// Apply the current theme whenever SWT asks a widget to reskin
		display.addListener( SWT.Skin, event -> {
			// With no theme set, skin events are ignored and widgets keep their current colours.
			if( event.type == SWT.Skin && theme != null )
			{
				theme.apply( event.widget );
			}
		} );
	}

	public void setTheme( @Nullable BaseTheme nextTheme )
	{
		// Setting the same instance again returns early, which avoids detaching it and reskinning
		// every shell.
		if( nextTheme == theme )
		{
			return;
		}

		if( theme != null )
		{
			// Suspend runs before detach, in the order a theme expects to be shut down.
			theme.suspend();
			theme.detach();
		}

		theme = nextTheme;

		if( nextTheme != null )
		{
			nextTheme.attach( display );
		}

		reskinShells();
	}

	private void reskinShells()
	{
		for( Shell shell : display.getShells() )
		{
			// SWT.ALL reskins each shell's descendants too, sending a skin event for every widget
			// in it.
			shell.reskin( SWT.ALL );
		}
	}
}
