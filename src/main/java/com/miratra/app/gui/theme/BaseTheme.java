/*
 * Supplies the base for themes: SWT skin events for any widget arrive at apply, which picks one
 * protected hook by widget type and style, and subclasses override only the hooks they need. The
 * hooks here do nothing, or pass a panel or folder on to applyToComposite. A theme is bound to a
 * display by attach, can be flagged by suspend, and is unbound by detach, which also empties the
 * colour cache that colorFromRgb fills. systemColor and subclass code that reads the display field
 * need a prior attach.
 */
package com.miratra.app.gui.theme;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

import nortania.ColorUtil;
import nortania.CustomComposite;
import nortania.DockTabFolder;
import nortania.ListPanel;
import nortania.Logger;
import nortania.LoggerFactory;
import nortania.OsInfo;
import nortania.SelectablePanel;
import nortania.ThemedTabFolder;
import nortania.ThemedToolBar;

public abstract class BaseTheme
{
	protected static final Logger log = LoggerFactory.getLogger( "theme" );

	/**
	 * Keyed by the packed 0xRRGGBB int boxed as Integer, so each distinct rgb value gets one Color
	 * per attach cycle.
	 */
	private final Map colorCache = new HashMap();

	/**
	 * Set by attach and set to null by detach, so systemColor only works between the two.
	 */
	protected Display display;
	/**
	 * True from suspend() until the next attach or detach; subclasses read it to fall back to
	 * default colours.
	 */
	protected boolean suspended;

	protected BaseTheme()
	{
	}

	/**
	 * Also clears suspended, so a theme that was suspended and then attached again themes widgets
	 * normally.
	 */
	public void attach( @NotNull Display display )
	{
		this.display = display;
		suspended = false;
	}

	public void suspend()
	{
		suspended = true;
	}

	/**
	 * Emptying the cache keeps colours built for one display from being handed out after a later
	 * attach.
	 */
	public void detach()
	{
		suspended = false;

		colorCache.clear();
		display = null;
	}

	/**
	 * Only the first matching branch runs, so each widget gets at most one type hook, plus
	 * applyToThemeAware if it implements ThemeAware. Items get nothing, and a Menu, which is not a
	 * Control, goes to applyToMenu.
	 */
	public void apply( @NotNull Widget target )
	{
		if( target instanceof Item )
		{
			return;
		}
		else if( target instanceof Control )
		{
			Control control = (Control)target;

			if( control instanceof Composite )
			{
				Composite composite = (Composite)control;
				// Table, Tree, Combo, ToolBar, StyledText and Shell are all Composites in SWT, so
				// they must be tested here before the final applyToComposite fallback; a control
				// matching two tests gets only the earlier one.
				if( control instanceof SelectablePanel )
				{
					applyToSelectablePanel( (SelectablePanel)control );
				}
				else if( control instanceof TabFolder )
				{
					applyToTabFolder( (TabFolder)control );
				}
				else if( control instanceof DockTabFolder )
				{
					applyToDockTabFolder( (DockTabFolder)control );
				}
				else if( control instanceof ThemedTabFolder )
				{
					applyToThemedTabFolder( (ThemedTabFolder)control );
				}
				else if( control instanceof ThemedToolBar )
				{
					applyToThemedToolBar( (ThemedToolBar)control );
				}
				else if( control instanceof ListPanel )
				{
					applyToListPanel( (ListPanel)control );
				}
				else if( control instanceof Table )
				{
					applyToTable( (Table)control );
				}
				else if( control instanceof Tree )
				{
					applyToTree( (Tree)control );
				}
				else if( control instanceof Combo )
				{
					applyToCombo( (Combo)control );
				}
				else if( control instanceof ToolBar )
				{
					applyToToolBar( (ToolBar)control );
				}
				else if( control instanceof CustomComposite )
				{
					applyToCustomComposite( (CustomComposite)control );
				}
				else if( control instanceof StyledText )
				{
					applyToStyledText( (StyledText)control );
				}
				else if( control instanceof Shell )
				{
					applyToShell( (Shell)control );
				}

				else
				{
					applyToComposite( composite );
				}
			}
			else
			{
				if( control instanceof Button )
				{
					// The style bits decide the hook: CHECK is tested before RADIO, and a Button
					// with neither is treated as a push button.
					int style = control.getStyle();
					if( (style & SWT.CHECK) != 0 )
					{
						applyToCheck( control );
					}
					else if( (style & SWT.RADIO) != 0 )
					{
						applyToRadio( control );
					}
					else
					{
						applyToPush( control );
					}
				}
				else if( control instanceof Label )
				{
					// Labels use the generic control hook; a non-composite control of a type not
					// listed in this chain gets no type hook, though the ThemeAware step still
					// runs for it.
					applyToControl( control );
				}
				else if( control instanceof Text )
				{
					applyToText( control );
				}
				else if( control instanceof Sash )
				{
					applyToSash( control );
				}
				else if( control instanceof Link )
				{
					applyToLink( control );
				}
				else if( control instanceof Scale )
				{
					applyToScale( control );
				}
				else if( control instanceof Slider )
				{
					applyToSlider( control );
				}
			}

			// Runs after the type hook, so a ThemeAware control can override colours the type hook
			// just set.
			if( control instanceof ThemeAware )
			{
				applyToThemeAware( (ThemeAware)control );
			}
		}
		else if( target instanceof Menu )
		{
			applyToMenu( (Menu)target );
		}
	}

	/**
	 * Like the other folder and panel hooks, it defaults to composite handling, so a subclass's
	 * skin-class rules for composites also reach these unless it overrides the hook.
	 */
	protected void applyToSelectablePanel( @NotNull SelectablePanel control )
	{
		applyToComposite( control );
	}

	protected void applyToTabFolder( @NotNull TabFolder control )
	{
		applyToComposite( control );
	}

	protected void applyToDockTabFolder( @NotNull DockTabFolder control )
	{
		applyToComposite( control );
	}

	protected void applyToThemedTabFolder( @NotNull ThemedTabFolder control )
	{
		applyToComposite( control );
	}

	/**
	 * Unlike the folder and panel hooks, this one does not fall back to applyToComposite.
	 */
	protected void applyToThemedToolBar( @NotNull ThemedToolBar control )
	{
	}

	protected void applyToListPanel( @NotNull ListPanel control )
	{
		applyToComposite( control );
	}

	protected void applyToTable( @NotNull Table control )
	{
	}

	protected void applyToTree( @NotNull Tree control )
	{
	}

	protected void applyToCombo( @NotNull Combo control )
	{
	}

	protected void applyToToolBar( @NotNull ToolBar control )
	{
	}

	protected void applyToCustomComposite( @NotNull CustomComposite control )
	{
	}

	protected void applyToStyledText( @NotNull StyledText control )
	{
	}

	protected void applyToShell( @NotNull Shell control )
	{
	}

	protected void applyToComposite( @NotNull Composite control )
	{
	}

	protected void applyToControl( @NotNull Control control )
	{
	}

	protected void applyToText( @NotNull Control control )
	{
	}

	protected void applyToCheck( @NotNull Control control )
	{
	}

	protected void applyToRadio( @NotNull Control control )
	{
	}

	protected void applyToPush( @NotNull Control control )
	{
	}

	protected void applyToSash( @NotNull Control control )
	{
	}

	protected void applyToLink( @NotNull Control control )
	{
	}

	protected void applyToScale( @NotNull Control control )
	{
	}

	/**
	 * Both private, so subclasses cannot override them and a same-named subclass method is never
	 * called from apply; sliders and menus get no theming here.
	 */
	private void applyToSlider( @NotNull Control control )
	{
	}

	private void applyToMenu( Menu menu )
	{
	}

	protected void applyToThemeAware( @NotNull ThemeAware control )
	{
	}

	/**
	 * Does nothing outside GTK. On GTK it builds a one-rule CSS string whose expander colour is
	 * mixed from the tree's current background and foreground, so it must run after those are set.
	 */
	protected final void applyTreeExpanderCss( @NotNull Tree control )
	{
		if( OsInfo.isGtk() )
		{
			Color foreground = control.getForeground();
			Color background = control.getBackground();

			StringBuilder style = new StringBuilder();
			style.append( "treeview.view.expander {color: " );
			ColorUtil.blend( background, foreground, 0.33 ).appendTo( style );
			style.append( ";}" );

			// GTK only: tint the tree expanders through SWT's internal CSS data key
			control.setData( "org.eclipse.swt.internal.gtk.css", style.toString() );
		}
	}

	/**
	 * Example: 0x3366CC splits into red 0x33 (51), green 0x66 (102) and blue 0xCC (204); a second
	 * call with the same int returns the cached Color instead of allocating another.
	 */
	protected Color colorFromRgb( int rgb )
	{
		Integer index = rgb;
		Color color = (Color)colorCache.get( index );
		if( color == null )
		{
			color = new Color( (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF );
			colorCache.put( index, color );
		}
		return color;
	}

	/**
	 * Needs a prior attach; before it or after detach the display field is null.
	 */
	protected Color systemColor( int constant )
	{
		return display.getSystemColor( constant );
	}
}
