package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tool bar whose tools are its child controls, laid out in a row. Unlike the system tool bar, the theme can
 * colour it: the tool under the mouse gets the hover background, a selected toggle tool the selected background;
 * otherwise a tool keeps its own background.
 */
public class ThemedToolBar extends Composite
{
	private static final String OWN_BACKGROUND = "toolBar.tool.background";

	private final Listener toolFilter = this::handleToolEvent;

	@Nullable
	private Color selectedBackground;
	@Nullable
	private Color hoverBackground;
	@Nullable
	private Control hovered;
	private boolean updatePending;

	public ThemedToolBar( @NotNull Composite parent, int style )
	{
		super( parent, style );

		RowLayout layout = new RowLayout( SWT.HORIZONTAL );
		layout.wrap = false;
		layout.center = true;
		setLayout( layout );

		Display display = getDisplay();
		display.addFilter( SWT.MouseEnter, toolFilter );
		display.addFilter( SWT.MouseExit, toolFilter );
		display.addFilter( SWT.Selection, toolFilter );
		addListener( SWT.Dispose, event -> {
			display.removeFilter( SWT.MouseEnter, toolFilter );
			display.removeFilter( SWT.MouseExit, toolFilter );
			display.removeFilter( SWT.Selection, toolFilter );
		} );
	}

	public void setSelectedBackground( @Nullable Color selectedBackground )
	{
		this.selectedBackground = selectedBackground;
		scheduleUpdate();
	}

	public void setHoverBackground( @Nullable Color hoverBackground )
	{
		this.hoverBackground = hoverBackground;
		scheduleUpdate();
	}

	/**
	 * The theme sets these colours before it styles the tools themselves; the tools are coloured after that, and
	 * the backgrounds the theme gave them become their own.
	 */
	private void scheduleUpdate()
	{
		if( updatePending )
		{
			return;
		}

		updatePending = true;
		getDisplay().asyncExec( () -> {
			updatePending = false;
			if( !isDisposed() )
			{
				for( Control tool : getChildren() )
				{
					tool.setData( OWN_BACKGROUND, null );
					updateTool( tool );
				}
			}
		} );
	}

	private void handleToolEvent( Event event )
	{
		if( !(event.widget instanceof Control) || ((Control)event.widget).getParent() != this )
		{
			return;
		}

		Control tool = (Control)event.widget;
		if( event.type == SWT.MouseEnter )
		{
			hovered = tool;
		}
		else if( event.type == SWT.MouseExit && hovered == tool )
		{
			hovered = null;
		}
		updateTool( tool );
	}

	private void updateTool( @NotNull Control tool )
	{
		Color background = tool == hovered ? hoverBackground : null;
		if( background == null && isSelected( tool ) )
		{
			background = selectedBackground;
		}

		Color ownBackground = (Color)tool.getData( OWN_BACKGROUND );
		if( background != null )
		{
			if( ownBackground == null )
			{
				tool.setData( OWN_BACKGROUND, tool.getBackground() );
			}
			tool.setBackground( background );
		}
		else if( ownBackground != null )
		{
			tool.setBackground( ownBackground );
			tool.setData( OWN_BACKGROUND, null );
		}
	}

	private static boolean isSelected( @NotNull Control tool )
	{
		return tool instanceof Button && (tool.getStyle() & (SWT.TOGGLE | SWT.CHECK | SWT.RADIO)) != 0 && ((Button)tool).getSelection();
	}
}
