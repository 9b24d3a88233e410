/*
 * Provides the stock theme, which mostly keeps platform colours and reacts to skin classes set on
 * widgets. attach builds tinted status colours from system colours of the display, and the hooks
 * then use them: popup shells, filtered tables and search fields get tinted backgrounds, "inherit"
 * widgets take their parent's colours, and other skin classes select list-style or greyed colours.
 * Buttons and scales copy parent colours only when inheritColors is on, and labels, checks and
 * radios also go through the "highlight" handling.
 */
package com.miratra.app.gui.theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;

import nortania.AppContext2;
import nortania.ColorUtil;
import nortania.Config;
import nortania.ListPanel;
import nortania.OsInfo;
import nortania.Platform;
import nortania.Ranges;
import nortania.SelectablePanel;
import nortania.VersionComparator;

public class DefaultTheme extends BaseTheme
{
	/**
	 * Read once in the constructor, so changing the config entry affects only themes created
	 * afterwards.
	 */
	private final boolean inheritColors;
	private Color warningBackground;
	private Color failureColor;
	private Color successColor;
	private Color infoColor;
	private Color bannerColor;
	private Color notFoundColor;
	private Color selectionColor;

	public DefaultTheme()
	{
		// Off GTK the default is true; on GTK both version branches give false, and only versions
		// comparing at or above "3.20" also call AppContext2.init(). The config entry overrides
		// the default either way.
		boolean inheritColors = true;
		if( OsInfo.isGtk() )
		{
			if( VersionComparator.compare( AppContext2.getVersion(), "3.20" ) < 0 )
			{
				inheritColors = false;
			}
			else
			{
				AppContext2.init();
				inheritColors = false;
			}
		}

		this.inheritColors = Config.getBoolean( "defaultTheme.buttons.inheritColors", inheritColors );
	}

	@Override
	public void attach( @NotNull Display display )
	{
		super.attach( display );

		// Every derived colour is rebuilt on each attach from the current system colours, so
		// reattaching picks up changes to them.
		Color listBackground = display.getSystemColor( SWT.COLOR_LIST_BACKGROUND );
		Color widgetBackground = display.getSystemColor( SWT.COLOR_WIDGET_BACKGROUND );
		Color red = display.getSystemColor( SWT.COLOR_RED );
		Color green = display.getSystemColor( SWT.COLOR_GREEN );
		Color yellow = display.getSystemColor( SWT.COLOR_YELLOW );
		warningBackground = ColorUtil.blend( listBackground, red, 0.1 ).toColor();
		failureColor = ColorUtil.blend( listBackground, red, 0.2 ).toColor();
		successColor = ColorUtil.blend( listBackground, green, 0.2 ).toColor();
		infoColor = ColorUtil.blend( listBackground, yellow, 0.1 ).toColor();
		bannerColor = ColorUtil.blend( widgetBackground, ColorUtil.BASE, 0.25 ).toColor();

		Color textBackground = display.getSystemColor( SWT.COLOR_LIST_BACKGROUND );
		// Uses this class's own per-channel blend: with a white list background (255,255,255) and
		// f = 0.2, red stays 255 and green and blue become round(255 × 0.8) = 204, giving
		// (255,204,204).
		notFoundColor = new Color( blend( textBackground.getRGB(), new RGB( 0xff, 0, 0 ), 0.2 ) );

		if( Platform.isMac() )
		{
			// Only on Mac; elsewhere selectionColor stays null and applyToSelectablePanel falls
			// back to the system list-selection colour.
			selectionColor = colorFromRgb( ColorUtil.derive( display.getSystemColor( SWT.COLOR_LIST_SELECTION ).getRGB(), 2.0, 0.9 ) );
		}
	}

	@Override
	protected void applyToShell( @NotNull Shell shell )
	{
		// Shells with any other skin class, or none, are left as they are.
		Object skinClass = shell.getData( SWT.SKIN_CLASS );
		if( "popup.failure".equals( skinClass ) )
		{
			ThemeSupport.overrideBackground( failureColor, shell );
		}
		else if( "popup.success".equals( skinClass ) )
		{
			ThemeSupport.overrideBackground( successColor, shell );
		}
		else if( "popup.info".equals( skinClass ) )
		{
			ThemeSupport.overrideBackground( infoColor, shell );
		}
	}

	@Override
	protected void applyToControl( @NotNull Control control )
	{
		// The highlight step runs second, so a "highlight" background replaces the inherited one,
		// and with no skin class it sets the background back to the default.
		inheritParentColors( control );

		applyToSlider( control );
	}

	@Override
	protected void applyToCheck( @NotNull Control control )
	{
		// Checks and radios copy the parent's colours only when inheritColors is on; the highlight
		// step runs either way.
		if( inheritColors )
		{
			inheritParentColors( control );
		}

		applyToSlider( control );
	}

	@Override
	protected void applyToRadio( @NotNull Control control )
	{
		if( inheritColors )
		{
			inheritParentColors( control );
		}

		applyToSlider( control );
	}

	@Override
	protected void applyToScale( @NotNull Control control )
	{
		// Scales get no highlight step, only the optional parent colours.
		if( inheritColors )
		{
			inheritParentColors( control );
		}
	}

	@Override
	protected void applyToComposite( @NotNull Composite composite )
	{
		// Any other skin class, or none, puts back a background saved by an earlier
		// overrideBackground; without a saved one nothing changes.
		Object skinClass = composite.getData( SWT.SKIN_CLASS );
		if( "inherit".equals( skinClass ) )
		{
			inheritParentColors( composite );
		}
		else if( "banner".equals( skinClass ) )
		{
			ThemeSupport.overrideBackground( bannerColor, composite );
		}
		else if( "instructions".equals( skinClass ) )
		{
			Color background = composite.getDisplay().getSystemColor( SWT.COLOR_LIST_BACKGROUND );
			ThemeSupport.overrideBackground( background, composite );
		}
		else if( "list".equals( skinClass ) )
		{
			Color background = composite.getDisplay().getSystemColor( SWT.COLOR_LIST_BACKGROUND );
			ThemeSupport.overrideBackground( background, composite );
		}
		else if( "disabled".equals( skinClass ) || "wizard.step.disabled".equals( skinClass ) )
		{
			// Both disabled skin classes share a dark grey foreground.
			Color foreground = composite.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY );
			ThemeSupport.overrideForeground( foreground, composite );
		}
		else
		{
			ThemeSupport.restoreBackground( composite );
		}
	}

	@Override
	protected void applyToStyledText( @NotNull StyledText text )
	{
		Object skinClass = text.getData( SWT.SKIN_CLASS );
		if( "disabled".equals( skinClass ) )
		{
			text.setBackground( text.getDisplay().getSystemColor( SWT.COLOR_WIDGET_BACKGROUND ) );
		}
		else if( "inherit".equals( skinClass ) )
		{
			text.setForeground( text.getParent().getForeground() );
			text.setBackground( text.getParent().getBackground() );
		}
		else
		{
			// A null background returns the widget to its default colour.
			text.setBackground( null );
		}
	}

	@Override
	protected void applyToTable( @NotNull Table table )
	{
		// While suspended, all three table colours return to their defaults and skin classes are
		// ignored.
		if( suspended )
		{
			table.setBackground( null );
			table.setHeaderBackground( null );
			table.setHeaderForeground( null );
			return;
		}

		Object skinClass = table.getData( SWT.SKIN_CLASS );
		if( "filter.searchHidden".equals( skinClass ) )
		{
			table.setBackground( infoColor );
		}
		else if( "filter.warning".equals( skinClass ) )
		{
			table.setBackground( warningBackground );
		}
		else
		{
			// The background is reset first, so on Mac the header copies the table's default
			// colours rather than a leftover tint.
			table.setBackground( null );

			if( Platform.isMac() )
			{
				table.setHeaderBackground( table.getBackground() );
				table.setHeaderForeground( table.getForeground() );
			}
		}
	}

	@Override
	protected void applyToTree( @NotNull Tree tree )
	{
		applyTreeExpanderCss( tree );
	}

	@Override
	protected void applyToSelectablePanel( @NotNull SelectablePanel control )
	{
		// Not passed to applyToComposite, so composite skin classes such as "banner" have no
		// effect on selectable panels.
		if( "selected".equals( control.getData( SWT.SKIN_CLASS ) ) )
		{
			control.setSelectionColor( selectionColor != null ? selectionColor : control.getDisplay().getSystemColor( SWT.COLOR_LIST_SELECTION ) );
		}
		else
		{
			control.setSelectionColor( null );
		}
	}

	@Override
	protected void applyToListPanel( @NotNull ListPanel control )
	{
		// Always uses the system list colours, whatever skin class the panel carries.
		Display display = control.getDisplay();
		control.setBackground( display.getSystemColor( SWT.COLOR_LIST_BACKGROUND ) );
		control.setForeground( display.getSystemColor( SWT.COLOR_LIST_FOREGROUND ) );
	}

	@Override
	protected void applyToText( @NotNull Control control )
	{
		Object skinClass = control.getData( SWT.SKIN_CLASS );
		if( "speedSearch".equals( skinClass ) )
		{
			// Other skin classes leave the text background untouched.
			control.setBackground( null );
		}
		else if( "speedSearch.notFound".equals( skinClass ) )
		{
			control.setBackground( notFoundColor );
		}
	}

	@Override
	protected void applyToThemeAware( @NotNull ThemeAware control )
	{
		// Hands over the display's unwrapped colour theme, not this theme object.
		control.applyTheme( ThemeSupport.getColorTheme( display ) );
	}

	private void applyToSlider( Control control )
	{
		// "highlight" takes the theme's color (or the warning background), no skin class resets it
		String skin = ThemeSupport.getSkinClass( control );
		// getSkinClass treats an empty string as null, so an empty skin class also resets the
		// background. A "highlight" control takes the colour named "highlight" from the display's
		// colour theme, or warningBackground when the theme has none. Other skin classes leave the
		// background alone.
		if( "highlight".equals( skin ) )
		{
			Color color = ThemeSupport.getColorTheme( control.getDisplay() ).getColor( skin );
			if( color == null )
			{
				color = warningBackground;
			}

			control.setBackground( color );
		}
		else if( skin == null )
		{
			control.setBackground( null );
		}
	}

	private void inheritParentColors( @NotNull Control control )
	{
		// Goes through ThemeSupport so the control's first own colours are saved and can be
		// restored later.
		ThemeSupport.overrideForeground( control.getParent().getForeground(), control );
		ThemeSupport.overrideBackground( control.getParent().getBackground(), control );
	}

	private RGB blend( RGB c1, RGB c2, double f )
	{
		return new RGB(
				blendChannel( c1.red, c2.red, f ),
				blendChannel( c1.green, c2.green, f ),
				blendChannel( c1.blue, c2.blue, f ) );
	}

	private int blendChannel( int c1, int c2, double f )
	{
		// Weighted mix c1 × (1 − f) + c2 × f, rounded and clamped to 0..255; e.g. 200 and 0 at f =
		// 0.25 give 150.
		return Ranges.clamp( 0, (int)Math.round( c1 * (1 - f) + c2 * f ), 255 );
	}
}
