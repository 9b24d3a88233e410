/*
 * Holds theme colors in a map keyed by property name, or by property plus "#" and a skin class,
 * and serves them through ColorSource. The constructor registers the registry as the display's
 * color theme through ThemeSupport. Lookups return null until registerDefaults (or register calls)
 * fill the map. Each key may be registered once.
 */
package com.miratra.app.gui.theme;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.Assertions;
import nortania.ColorUtil;
import nortania.CompositeMetrics;
import nortania.Platform;

public final class ColorRegistry implements ColorSource {

	/**
	 * Keys are plain property names or joinKey results; values are display system colors or colors
	 * built through ColorUtil.
	 */
	private final Map<String, Color> colors;

	private final Display display;

	/**
	 * Builds the skinned key, e.g. "table.background" with skin "dark" gives
	 * "table.background#dark".
	 */
	@NotNull
	public static String joinKey(@NotNull final String property, @NotNull final String skinClass) {
		final String s = property + "#" + skinClass;
		return s;
	}

	public ColorRegistry(@NotNull final Display display) {
		this.colors = new HashMap<>();
		this.display = display;

		ThemeSupport.setColorTheme(display, this);
	}

	@Override
	@Nullable
	public Color getColor(final String key) {
		return this.colors.get(key);
	}

	/**
	 * Tries the skinned key first, then the plain key. parentColor is never consulted, so a
	 * missing entry yields null rather than the parent's color.
	 */
	@Override
	@Nullable
	public Color getColorFor(final String key, @Nullable final String skinClass, @Nullable final Color parentColor) {
		if (skinClass != null) {
			final Color color = this.colors.get(joinKey(key, skinClass));
			if (color != null) {
				return color;
			}
		}
		return this.colors.get(key);
	}

	public void registerSystemColor(@NotNull final String property, final int id) {
		// Asserts the key is new, so registering the same property twice fails the assertion
		// instead of replacing the color.
		Assertions.assertTrue(!this.colors.containsKey(property)); // must not overwrite existing
		this.colors.put(property, this.display.getSystemColor(id));
	}

	public void registerColor(@NotNull final String property, @NotNull final ColorUtil color) {
		Assertions.assertTrue(!this.colors.containsKey(property)); // must not overwrite existing
		final Color nativeColor = color.toColor();
		this.colors.put(property, nativeColor);
	}

	/**
	 * Fills the focused (true) and unfocused (false) selection keys from CompositeMetrics per
	 * platform. Call it once, since a second call trips the duplicate-key assertions.
	 */
	public void registerDefaults() {
		if (Platform.isWindows()) {
			this.registerColor(CompositeMetrics.backgroundKey(true), CompositeMetrics.defaultColor(this.display, true));
			this.registerColor(CompositeMetrics.backgroundKey(false), CompositeMetrics.defaultColor(this.display, false));
			this.registerSystemColor(CompositeMetrics.foregroundKey(true), SWT.COLOR_LIST_FOREGROUND);
			this.registerSystemColor(CompositeMetrics.foregroundKey(false), SWT.COLOR_LIST_FOREGROUND);
		} else if (Platform.isMac()) {
			this.registerColor(CompositeMetrics.backgroundKey(true), CompositeMetrics.defaultColor(this.display, true));
			this.registerColor(CompositeMetrics.backgroundKey(false), CompositeMetrics.defaultColor(this.display, false));
			this.registerSystemColor(CompositeMetrics.foregroundKey(true), SWT.COLOR_LIST_FOREGROUND);
		} else {
			this.registerColor(CompositeMetrics.backgroundKey(true), CompositeMetrics.defaultColor(this.display, true));
			this.registerColor(CompositeMetrics.backgroundKey(false), CompositeMetrics.defaultColor(this.display, false));
			this.registerSystemColor(CompositeMetrics.foregroundKey(true), SWT.COLOR_LIST_FOREGROUND);
			this.registerSystemColor(CompositeMetrics.foregroundKey(false), SWT.COLOR_LIST_FOREGROUND);
		}
	}
}
