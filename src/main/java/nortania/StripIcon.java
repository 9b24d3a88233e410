package nortania;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.NotNull;

/**
 * One icon of an {@link IconStrip}: the strip's image and the icon's area in it.
 */
public final class StripIcon
{
	private final Image image;
	private final Rectangle bounds;

	StripIcon( @NotNull Image image, @NotNull Rectangle bounds )
	{
		this.image = image;
		this.bounds = bounds;
	}

	@NotNull
	public Image getImage()
	{
		return image;
	}

	@NotNull
	public Rectangle getBounds()
	{
		return bounds;
	}
}
