package nortania;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * An image that holds a grid of equally sized icons.
 */
public final class IconStrip
{
	private final int rows;
	private final int columns;
	private final Image image;

	public IconStrip( int rows, int columns, @NotNull Image image )
	{
		this.rows = rows;
		this.columns = columns;
		this.image = image;
	}

	/**
	 * @return the icon in the given row and column, counted from 0.
	 */
	@NotNull
	public StripIcon getIcon( int row, int column )
	{
		Rectangle bounds = image.getBounds();
		int width = bounds.width / columns;
		int height = bounds.height / rows;
		return new StripIcon( image, new Rectangle( column * width, row * height, width, height ) );
	}
}
