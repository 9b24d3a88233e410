/*
 * Lookup contract for theme colors, by property name alone or refined by skin class and parent
 * color.
 */
package com.miratra.app.gui.theme;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

public interface ColorSource {

	@Nullable
	Color getColor(final String property);

	@Nullable
	Color getColorFor(
			final String property,
			@Nullable final String skinClass,
			@Nullable final Color parentColor
	);

}
