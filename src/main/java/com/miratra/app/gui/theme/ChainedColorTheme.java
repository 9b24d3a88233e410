/*
 * Resolves colours from two sources in order: each lookup asks the primary source and, when that
 * returns null, asks the fallback. ThemeSupport uses it to stack a newly installed colour theme
 * over the one installed before.
 */
package com.miratra.app.gui.theme;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChainedColorTheme implements ColorSource
{
	private final ColorSource primary;
	/**
	 * Package-private so ThemeSupport.combineThemes can read it back and pop the top theme off the
	 * chain.
	 */
	final ColorSource fallback;

	protected ChainedColorTheme( @NotNull ColorSource primary, @NotNull ColorSource fallback )
	{
		this.primary = primary;
		this.fallback = fallback;
	}

	@Nullable
	@Override
	public Color getColor( String name )
	{
		Color color = primary.getColor( name );
		if( color == null )
		{
			color = fallback.getColor( name );
		}

		return color;
	}

	@Override
	@Nullable
	public Color getColorFor( String name, @Nullable String skinClass, @Nullable Color defaultColor )
	{
		// The same default is passed to both sources; only a null from primary reaches fallback,
		// so any non-null value primary returns wins.
		Color color = primary.getColorFor( name, skinClass, defaultColor );
		if( color == null )
		{
			color = fallback.getColorFor( name, skinClass, defaultColor );
		}

		return color;
	}
}
