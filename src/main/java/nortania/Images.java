package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Loads the program's images from the class path: a path like "/images/file-manager/drive" names the resource
 * "/images/file-manager/drive.png". Cached images live as long as the program; uncached ones belong to the caller.
 */
public final class Images
{
	private static final Images DEFAULT = new Images();

	private final Map<String, Image> cache = new HashMap<>();

	private Images()
	{
	}

	/**
	 * @return the loader shared by the program.
	 */
	@NotNull
	public static Images getDefault()
	{
		return DEFAULT;
	}

	/**
	 * @return the arrow of buttons that open a drop-down menu.
	 */
	@NotNull
	public static Image getDropDown()
	{
		return DEFAULT.loadImage( "/images/drop-down", true );
	}

	@NotNull
	public Image loadImage( @NotNull String path, boolean cache )
	{
		if( !cache )
		{
			return load( path );
		}

		Image image = this.cache.get( path );
		if( image == null || image.isDisposed() )
		{
			image = load( path );
			this.cache.put( path, image );
		}
		return image;
	}

	@NotNull
	private static Image load( @NotNull String path )
	{
		String resource = path + ".png";
		try( InputStream in = Images.class.getResourceAsStream( resource ) )
		{
			if( in == null )
			{
				throw new IllegalArgumentException( "Missing image " + resource );
			}
			return new Image( Display.getDefault(), new ImageData( in ) );
		}
		catch( IOException e )
		{
			throw new IllegalArgumentException( "Could not read image " + resource, e );
		}
	}
}
