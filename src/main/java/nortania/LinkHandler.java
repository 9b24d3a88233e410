package nortania;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Consumer for URL links, which are opened in the default browser.
 */
public final class LinkHandler implements ValueConsumer {

	public static final LinkActionProvider actions = new LinkActions();


	/**
	 * Gives the control the context menu of {@link #actions} for the link a right-click hits (Open in Browser, Copy URL).
	 *
	 * @param linkAt the address of the link at a point of the control, or null where there is none
	 */
	public static void addMenu(@NotNull Control control, @NotNull Function<Point, String> linkAt) {
		control.addListener(SWT.MenuDetect, event -> {
			// MenuDetect reports display coordinates. They are converted for the lookup, but the
			// menu is shown at the original display position.
			String link = linkAt.apply(control.toControl(event.x, event.y));
			// Where the point has no link, no menu is shown.
			if (link != null) {
				PopupMenus.showFillerMenuAt(menu -> actions.addMenuItems(link, event.stateMask, menu, control),
						event.x, event.y, control);
			}
		});
	}

	@Override
	public void accept(@NotNull Object val) {
		// Values other than strings are ignored.
		if (val instanceof String) {
			BrowserLauncher.openUrl((String)val);
		}
	}

}
