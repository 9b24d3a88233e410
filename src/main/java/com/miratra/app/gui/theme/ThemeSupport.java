/*
 * Stores colour themes on the Display under the "colorTheme" key and stacks each newly installed
 * one in front of the previous one through ChainedColorTheme; installing null pops the top one off
 * again. Colour overrides save a control's first own colour under "background.prev" or
 * "foreground.prev" so restore can put it back. Lookups try the display theme with the control's
 * skin class, then a theme set on the control itself, then the display theme by plain name.
 */
package com.miratra.app.gui.theme;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.Casts;
import nortania.Strings;
import nortania.Unwrap;

public final class ThemeSupport
{
	/**
	 * The colour theme of the current display, looked up at each call: it follows theme changes and may be
	 * handed out before any theme is installed.
	 */
	public static final ColorSource theme = new ColorSource()
	{
		@Nullable
		@Override
		public Color getColor( String property )
		{
			ColorSource current = currentColorTheme();
			return current != null ? current.getColor( property ) : null;
		}

		@Nullable
		@Override
		public Color getColorFor( String property, @Nullable String skinClass, @Nullable Color parentColor )
		{
			ColorSource current = currentColorTheme();
			return current != null ? current.getColorFor( property, skinClass, parentColor ) : null;
		}
	};

	/**
	 * Installs the colours as the display's colour theme, unless they are installed already (a ColorRegistry
	 * installs itself), and re-skins the open shells so that they pick the colours up.
	 */
	public static void apply( @NotNull ColorSource colors, @NotNull Display display )
	{
		if( display.getData( "colorTheme" ) != colors )
		{
			setColorTheme( display, colors );
		}

		for( Shell shell : display.getShells() )
		{
			shell.reskin( SWT.ALL );
		}
	}

	@Nullable
	private static ColorSource currentColorTheme()
	{
		Display display = Display.getCurrent();
		// Display.getCurrent() is null off the UI thread, so calls from other threads resolve no
		// theme and return null.
		return display != null ? Casts.cast( display.getData( "colorTheme" ), ColorSource.class ) : null;
	}

	@Nullable
	public static String getSkinClass( Control control )
	{
		// A skin class that is not a String, or is an empty string, is reported as null.
		return Strings.nullIfEmpty( Casts.cast( control.getData( SWT.SKIN_CLASS ), String.class ) );
	}

	public static void setSkinClass( @Nullable String skinClass, @NotNull Control control )
	{
		// Writing SWT.SKIN_CLASS makes SWT reskin the control, so an unchanged value is not
		// written again.
		if( Objects.equals( skinClass, getSkinClass( control ) ) )
		{
			return;
		}

		control.setData( SWT.SKIN_CLASS, skinClass );
	}

	/**
	 * Returns the colour saved by the first overrideBackground, or the current background when
	 * nothing was saved.
	 */
	public static Color getOriginalBackground( @NotNull Control control )
	{
		Color background = Casts.cast( control.getData( "background.prev" ), Color.class );

		if( background == null )
		{
			background = control.getBackground();
		}

		return background;
	}

	public static Color getOriginalForeground( @NotNull Control control )
	{
		Color foreground = Casts.cast( control.getData( "foreground.prev" ), Color.class );

		if( foreground == null )
		{
			foreground = control.getForeground();
		}

		return foreground;
	}

	public static void overrideBackground( @NotNull Color background, @NotNull Control control )
	{
		// Only the first override saves a colour: default white, then yellow, then red keeps white
		// saved, and restoreBackground brings back white.
		if( control.getData( "background.prev" ) == null )
		{
			control.setData( "background.prev", control.getBackground() );
		}
		control.setBackground( background );
	}

	public static void overrideForeground( @NotNull Color foreground, @NotNull Control control )
	{
		if( control.getData( "foreground.prev" ) == null )
		{
			control.setData( "foreground.prev", control.getForeground() );
		}
		control.setForeground( foreground );
	}

	public static void restoreBackground( @NotNull Control control )
	{
		Color background = Casts.cast( control.getData( "background.prev" ), Color.class );
		if( background != null )
		{
			control.setBackground( background );
			// Clearing the key lets the next override save the then-current colour again.
			control.setData( "background.prev", null );
		}
	}

	public static void restoreForeground( @NotNull Control control )
	{
		Color foreground = Casts.cast( control.getData( "foreground.prev" ), Color.class );
		if( foreground != null )
		{
			control.setForeground( foreground );
			control.setData( "foreground.prev", null );
		}
	}

	@NotNull
	public static ColorSource getColorTheme( @NotNull Display display )
	{
		// Returns what Unwrap.unwrap gives for the stored theme object.
		ColorSource theme = Unwrap.unwrap( Casts.cast( display.getData( "colorTheme" ), ColorSource.class ) );

		return theme;
	}

	static void setColorTheme( @NotNull Display display, @Nullable ColorSource nextTheme )
	{
		Object prevTheme = display.getData( "colorTheme" );

		// The previous theme is kept as the fallback, or popped when nextTheme is null.
		display.setData( "colorTheme", combineThemes( nextTheme, prevTheme ) );
	}

	@Nullable
	public static Color lookupColor( String name, @NotNull Control control )
	{
		ColorSource top = Casts.cast( control.getDisplay().getData( "colorTheme" ), ColorSource.class );

		if( top != null )
		{
			String skinClass = getSkinClass( control );
			if( skinClass != null )
			{
				// A skin-class match in the display theme takes priority over the theme set on the
				// control itself.
				Color local = top.getColorFor( name, skinClass, null );
				if( local != null )
				{
					return local;
				}
			}
		}

		// Theme attached to the control itself
		ColorSource data = Casts.cast( control.getData( "colorTheme" ), ColorSource.class );
		if( data != null )
		{
			Color color = data.getColor( name );
			if( color != null )
			{
				return color;
			}
		}

		// Try global theme next
		if( top != null )
		{
			Color color = top.getColor( name );
			if( color != null )
			{
				return color;
			}
		}

		return null;
	}

	@Nullable
	public static Color findColor( String name, @NotNull Display display )
	{
		// Asks the display theme with no skin class and no default; null when no theme is
		// installed.
		return findColorInTheme( name, null, null, display );
	}

	@Nullable
	private static Color findColorInTheme( String name, @Nullable String skinClass, @Nullable Color defaultColor, @NotNull Display display )
	{
		ColorSource top = Casts.cast( display.getData( "colorTheme" ), ColorSource.class );

		if( top == null )
		{
			return null;
		}

		return top.getColorFor( name, skinClass, defaultColor );
	}

	@NotNull
	public static Color getColor( String colorName, @NotNull Display display )
	{
		Color color = findColor( colorName, display );

		if( color == null )
		{
			// Never returns null: a missing colour prints a stack trace to standard error and
			// yields the system magenta.
			new Throwable().printStackTrace();

			color = display.getSystemColor( SWT.COLOR_MAGENTA );
		}

		return color;
	}

	@Nullable
	private static ColorSource combineThemes( @Nullable ColorSource nextTheme, Object prevTheme )
	{
		// Installing A gives A; then B gives Chained(B, A); then null gives A again; another null
		// on the plain A gives null and removes the theme.
		ColorSource mergeTheme = Casts.cast( prevTheme, ColorSource.class );

		if( nextTheme != null )
		{
			if( mergeTheme != null )
			{
				nextTheme = new ChainedColorTheme( nextTheme, mergeTheme );
			}
		}
		else if( mergeTheme instanceof ChainedColorTheme )
		{
			nextTheme = ((ChainedColorTheme)mergeTheme).fallback;
		}

		return nextTheme;
	}

	@Nullable
	public static Listener getThemeListener( @NotNull Control control )
	{
		// Stored as control data under "themeListener"; a value that is not a Listener reads as
		// null.
		Object data = control.getData( "themeListener" );
		return Casts.cast( data, Listener.class );
	}

	public static void setThemeListener( @NotNull Control control, @Nullable Listener nextListener )
	{
		control.setData( "themeListener", nextListener );
	}
}
