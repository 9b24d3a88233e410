package nortania;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable RGB colour value, independent of a display, with the colour arithmetic of the themes
 * (blending two colours, deriving a brighter or darker one).
 */
public final class ColorUtil
{
	/**
	 * The base colour that backgrounds are lightened towards.
	 */
	public static final ColorUtil BASE = new ColorUtil( 0xff, 0xff, 0xff );

	public static final ColorUtil WHITE = new ColorUtil( 0xff, 0xff, 0xff );

	public static final ColorUtil BLACK = new ColorUtil( 0, 0, 0 );

	/**
	 * The accent colour of selections and highlights.
	 */
	public static final ColorUtil SELECTION = new ColorUtil( 0x3b, 0x7d, 0xd8 );

	private final int red;
	private final int green;
	private final int blue;

	public ColorUtil( int red, int green, int blue )
	{
		this.red = clamp( red );
		this.green = clamp( green );
		this.blue = clamp( blue );
	}

	@NotNull
	private static ColorUtil of( @NotNull Color color )
	{
		return new ColorUtil( color.getRed(), color.getGreen(), color.getBlue() );
	}

	@NotNull
	public static ColorUtil gray( int value )
	{
		return new ColorUtil( value, value, value );
	}

	/**
	 * @return c1 moved towards c2 by ratio: 0 gives c1, 1 gives c2.
	 */
	@NotNull
	public static ColorUtil blend( @NotNull ColorUtil c1, @NotNull ColorUtil c2, double ratio )
	{
		return new ColorUtil(
				blendChannel( c1.red, c2.red, ratio ),
				blendChannel( c1.green, c2.green, ratio ),
				blendChannel( c1.blue, c2.blue, ratio ) );
	}

	@NotNull
	public static ColorUtil blend( @NotNull Color c1, @NotNull Color c2, double ratio )
	{
		return blend( of( c1 ), of( c2 ), ratio );
	}

	@NotNull
	public static ColorUtil blend( @NotNull Color c1, @NotNull ColorUtil c2, double ratio )
	{
		return blend( of( c1 ), c2, ratio );
	}

	@NotNull
	public static ColorUtil blend( @NotNull ColorUtil c1, @NotNull Color c2, double ratio )
	{
		return blend( c1, of( c2 ), ratio );
	}

	/**
	 * Derives a colour: each channel is multiplied by brightness, then its distance to the middle grey is
	 * multiplied by contrast.
	 *
	 * @return the derived colour as 0xrrggbb.
	 */
	public static int derive( @NotNull RGB rgb, double brightness, double contrast )
	{
		return new ColorUtil(
				deriveChannel( rgb.red, brightness, contrast ),
				deriveChannel( rgb.green, brightness, contrast ),
				deriveChannel( rgb.blue, brightness, contrast ) ).toRgb();
	}

	/**
	 * @return the colour as 0xrrggbb.
	 */
	public int toRgb()
	{
		return (red << 16) | (green << 8) | blue;
	}

	@NotNull
	public Color toColor()
	{
		return new Color( red, green, blue );
	}

	/**
	 * Appends the colour in the CSS form #rrggbb.
	 */
	public void appendTo( @NotNull StringBuilder builder )
	{
		builder.append( String.format( "#%06x", toRgb() ) );
	}

	/**
	 * Reads a colour in the CSS form #rrggbb.
	 *
	 * @return the colour, or null if the text is not of that form
	 */
	@Nullable
	public static ColorUtil parse( @NotNull String text )
	{
		if ( text.length() != 7 || text.charAt( 0 ) != '#' )
		{
			return null;
		}
		try
		{
			int rgb = Integer.parseInt( text.substring( 1 ), 16 );
			return new ColorUtil( (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff );
		}
		catch ( NumberFormatException e )
		{
			return null;
		}
	}

	private static int blendChannel( int c1, int c2, double ratio )
	{
		return (int)Math.round( c1 * (1 - ratio) + c2 * ratio );
	}

	private static int deriveChannel( int value, double brightness, double contrast )
	{
		double bright = Math.min( 255, value * brightness );
		return (int)Math.round( (bright - 127.5) * contrast + 127.5 );
	}

	private static int clamp( int value )
	{
		return Math.max( 0, Math.min( 255, value ) );
	}
}
