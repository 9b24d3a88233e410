package nortania;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The spacing metrics of the dialogs: the gap between neighbouring controls and the margins around a dialog's
 * content.
 */
public final class Theme
{
	private static final Theme INSTANCE = new Theme( 8, 12 );

	private final int spacing;
	private final int margin;

	private Theme( int spacing, int margin )
	{
		this.spacing = spacing;
		this.margin = margin;
	}

	@NotNull
	public static Theme getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @return the fonts of the text views
	 */
	@NotNull
	public ThemeFonts getFonts()
	{
		return ThemeFonts.INSTANCE;
	}

	/**
	 * @return the gap between neighbouring controls, unscaled.
	 */
	public int getSpacing()
	{
		return spacing;
	}

	/**
	 * @return the margins around the content of a dialog, scaled for the composite.
	 */
	@NotNull
	public Margins getMargins( @NotNull Composite composite )
	{
		int scaled = margin * CompositeMetrics.getScale( composite );
		return new Margins( scaled, scaled, scaled, scaled );
	}
}
