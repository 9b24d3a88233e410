/*
 * Reads colors and flags from a Properties lookup and applies them to SWT controls as BaseTheme
 * visits each widget type. Most widget hooks go through styleControl, which asks getColorFor for
 * "<key>.foreground" and "<key>.background". There, resolveKey follows alias chains, preferring
 * platform-suffixed keys, and parseColor turns the final string into a color, recursing for derive
 * and blend. The inherited suspended flag makes the styling hooks restore original colors instead.
 * attach registers the theme with ThemeSupport and, on Windows, pushes dark-mode settings into the
 * display; detach unregisters it.
 */
package com.miratra.app.gui.theme;

import com.sun.jna.PointerType;
import com.sun.jna.platform.win32.VerRsrc.VS_FIXEDFILEINFO;
import com.sun.jna.platform.win32.VersionUtil;
import com.sun.jna.win32.StdCallLibrary;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.ColorUtil;
import nortania.CompositeMetrics;
import nortania.DockTabFolder;
import nortania.Logger;
import nortania.LoggerFactory;
import nortania.Platform;
import nortania.Strings;
import nortania.ThemedTabFolder;
import nortania.ThemedToolBar;

public final class QPropertyTheme extends BaseTheme implements ColorSource {

	static final Logger LOG = LoggerFactory.getLogger("theme.property");

	/**
	 * Returns null for absent keys, which ends alias chains in resolveKey and makes isTrueOption
	 * false.
	 */
	private final Function<String, String> lookup;

	/**
	 * One of "_osx", "_win" or "_linux", appended to keys so that, e.g., "menus.dark_win"
	 * overrides "menus.dark" on Windows.
	 */
	private final String platformSuffix;

	/**
	 * Reflective access to Control's native handle. It is non-null only when dark menus are
	 * enabled and supported; otherwise applyToShell skips the title bar step.
	 */
	private final Field handleField;
	/**
	 * Set as a side effect of isDarkModeSupported when the build number falls in one of its
	 * ranges; otherwise it stays null.
	 */
	private DwmTitleBar dwmAttribute;

	public QPropertyTheme(@NotNull final Properties properties) {
		this(properties::getProperty);
	}

	private QPropertyTheme(@NotNull final Function<String, String> lookup) {
		this.lookup = lookup;
		// Must be set before isTrueOption runs below, because that method appends it to the key.
		this.platformSuffix = "_" + (Platform.isMac() ? "osx" : Platform.isWindows() ? "win" : "linux");

		Field field = null;
		// Short-circuit order matters: isDarkModeSupported, which also sets dwmAttribute, runs
		// only when the option is on and the platform supports dark mode.
		if (isTrueOption("menus.dark") && Platform.supportsDarkMode() && isDarkModeSupported()) {
			try {
				field = Control.class.getDeclaredField("handle");
				field.setAccessible(true);
			} catch (final NoSuchFieldException e) {
				LOG.warn("Failed to obtain handle field", e);
			}
		}
		handleField = field;
	}

	/**
	 * The base attach runs first, then registration as the display's color source, then the
	 * Windows-only display data. Every dark setting follows the "scrollbars.dark" option. When
	 * that option is off, the menu-bar colors are passed as null and the flags as false.
	 */
	@Override
	public void attach(@NotNull final Display display) {
		super.attach(display);
		ThemeSupport.setColorTheme(display, this);

		if (Platform.isWindows()) {
			final boolean darkModeEnabled = isTrueOption("scrollbars.dark");
			display.setData(
					"org.eclipse.swt.internal.win32.useDarkModeExplorerTheme",
					darkModeEnabled
			);

			display.setData(
					"org.eclipse.swt.internal.win32.menuBarForegroundColor",
					darkModeEnabled ? new Color(0xd0, 0xd0, 0xd0) : null
			);
			display.setData(
					"org.eclipse.swt.internal.win32.menuBarBackgroundColor",
					darkModeEnabled ? new Color(0x30, 0x30, 0x30) : null
			);
			display.setData(
					"org.eclipse.swt.internal.win32.menuBarBorderColor",
					darkModeEnabled ? new Color(0x50, 0x50, 0x50) : null
			);

			display.setData(
					"org.eclipse.swt.internal.win32.Canvas.use_WS_BORDER",
					darkModeEnabled
			);
			display.setData(
					"org.eclipse.swt.internal.win32.Combo.useDarkTheme",
					darkModeEnabled
			);
			display.setData(
					"org.eclipse.swt.internal.win32.List.use_WS_BORDER",
					darkModeEnabled
			);
			display.setData(
					"org.eclipse.swt.internal.win32.Table.use_WS_BORDER",
					darkModeEnabled
			);
			display.setData(
					"org.eclipse.swt.internal.win32.Text.use_WS_BORDER",
					darkModeEnabled
			);
			display.setData(
					"org.eclipse.swt.internal.win32.Tree.use_WS_BORDER",
					darkModeEnabled
			);

			// Passed even when the key does not resolve, in which case null is stored under this
			// key.
			display.setData(
					"org.eclipse.swt.internal.win32.Table.headerLineColor",
					getColor("table.header.separator")
			);

			// Unlike the header line color, this one is stored only when defined, so a missing key
			// leaves any earlier value in place.
			final Color labelDisabledForeground = getColor("label.foreground.disabled");
			if (labelDisabledForeground != null) {
				display.setData(
						"org.eclipse.swt.internal.win32.Label.disabledForegroundColor",
						labelDisabledForeground
				);
			}
		}
	}

	@Override
	public void detach() {
		ThemeSupport.setColorTheme(display, (ColorSource) null);
		super.detach();
	}

	/**
	 * When suspended, null selection colors return the folder to its defaults. Otherwise the
	 * selection colors are resolved against the parent's colors, so "inherit" picks those.
	 */
	@Override
	protected void applyToDockTabFolder(@NotNull final DockTabFolder tFolder) {
		styleControl(tFolder, "dockTabFolder");
		if (this.suspended) {
			tFolder.setSelectionForeground(null);
			tFolder.setSelectionBackground((Color) null);
		} else {
			final String skinClass = ThemeSupport.getSkinClass(tFolder);

			final Color parentForeground = this.findParentComposite(tFolder).getForeground();
			tFolder.setSelectionForeground(this.getColorFor("dockTabFolder.selection.foreground", skinClass, parentForeground));

			final Color parentBackground = this.findParentComposite(tFolder).getBackground();
			tFolder.setSelectionBackground(
					this.getColorFor("dockTabFolder.selection.background", skinClass, parentBackground));
		}
	}

	/**
	 * Foreground is not set on macOS. The background always goes through applyBackground, which
	 * honours suspended and the "own" skin class.
	 */
	@Override
	protected void applyToTabFolder(@NotNull final TabFolder tabFolder) {
		final String skinClass = ThemeSupport.getSkinClass(tabFolder);
		if (!Platform.isMac()) {
			this.applyForeground(tabFolder, "tabFolder", skinClass);
		}
		this.applyBackground(tabFolder, "tabFolder", skinClass);
	}

	@Override
	protected void applyToThemedTabFolder(@NotNull final ThemedTabFolder tabFolder) {
		this.styleControl(tabFolder, "tabFolder");
	}

	/**
	 * Works like styleControl, with extra header colors and, on Linux, GTK CSS for row and
	 * selection colors. When suspended, it restores the saved colors, clears the header colors and
	 * stops.
	 */
	@Override
	protected void applyToTable(@NotNull final Table table) {
		final String skinClass = ThemeSupport.getSkinClass(table);

		if (this.suspended) {
			ThemeSupport.restoreForeground(table);
			ThemeSupport.restoreBackground(table);
			try {
				table.setHeaderBackground(null);
				table.setHeaderForeground(null);
			} catch (final Throwable t) {
				LOG.error(t);
			}
			return;
		}

		// The "own" skin class leaves the table's colors entirely to its owner.
		if (Objects.equals(skinClass, "own")) {
			return;
		}

		final Composite parent = this.findParentComposite(table);

		// With no parent, since findParentComposite can return null, the system widget colors
		// serve as the parent colors for "inherit" resolution.
		final Color parentBackground = parent != null ? parent.getBackground() : systemColor(SWT.COLOR_WIDGET_BACKGROUND);
		final Color background = this.getColorFor("table.background", skinClass, parentBackground);
		if (background != null) {
			ThemeSupport.overrideBackground(background, table);
		}

		final Color parentForeground = parent != null ? parent.getForeground() : systemColor(SWT.COLOR_WIDGET_FOREGROUND);
		final Color foreground = this.getColorFor("table.foreground", skinClass, parentForeground);
		if (foreground != null) {
			ThemeSupport.overrideForeground(foreground, table);
		}

		final Color headerBackground = this.getColorFor("table.header.background", skinClass, parentBackground);
		final Color headerForeground = this.getColorFor("table.header.foreground", skinClass, parentForeground);
		// The CSS block is built only when a table background resolved. With none, an empty CSS
		// string is stored.
		if (Platform.isLinux()) {
			final StringBuilder sb = new StringBuilder();
			if (background != null) {
				sb.append("treeview {\n");
				sb.append("background-color: #").append(this.toHex(background)).append(";\n");
				sb.append("}\n");
				// this CSS replaces SWT's own, which also gave the selected rows their colours
				final Color selectionBackground = this.getColor(CompositeMetrics.backgroundKey(true));
				final Color selectionForeground = this.getColor(CompositeMetrics.foregroundKey(true));
				if (selectionBackground != null && selectionForeground != null) {
					sb.append("treeview:selected {\n");
					sb.append("background-color: #").append(this.toHex(selectionBackground)).append(";\n");
					sb.append("color: #").append(this.toHex(selectionForeground)).append(";\n");
					sb.append("}\n");
				}
			}
			table.setData("org.eclipse.swt.internal.gtk.css", sb.toString());
		}
		// Any Throwable from the header setters is logged and swallowed, so styling carries on.
		try {
			if (headerBackground != null) {
				table.setHeaderBackground(headerBackground);
			}
			if (headerForeground != null) {
				table.setHeaderForeground(headerForeground);
			}
		} catch (final Throwable t) {
			LOG.error(t);
		}
	}

	@Override
	protected void applyToTree(@NotNull final Tree tree) {
		this.styleControl(tree, "tree");
		this.applyTreeExpanderCss(tree);
	}

	/**
	 * Read-only combos use the "combo" keys and are left unstyled on Linux; editable combos use
	 * "comboEditable".
	 */
	@Override
	protected void applyToCombo(@NotNull final Combo combo) {
		final boolean list = (combo.getStyle() & SWT.READ_ONLY) != 0;
		if (list) {
			if (!Platform.isLinux()) {
				this.styleControl(combo, "combo");
			}
		} else {
			this.styleControl(combo, "comboEditable");
		}
	}

	@Override
	protected void applyToToolBar(@NotNull final ToolBar toolBar) {
	}

	/**
	 * When suspended, the hover and selected backgrounds are set to null. These two keys ignore
	 * skin classes, since getColorFor gets null for both skin and parent.
	 */
	@Override
	protected void applyToThemedToolBar(@NotNull final ThemedToolBar toolBar) {
		this.styleControl(toolBar, "toolBar");

		Color backgroundSelected = null;
		Color backgroundHover = null;
		if (!this.suspended) {
			backgroundSelected = this.getColorFor("toolBar.background.selected", null, null);
			backgroundHover = this.getColorFor("toolBar.background.hover", null, null);
		}
		toolBar.setSelectedBackground(backgroundSelected);
		toolBar.setHoverBackground(backgroundHover);
	}

	/**
	 * Skin class "no-selection" gets only foreground and background. Otherwise one focus listener
	 * swaps between focused and unfocused selection colors; it is remembered through ThemeSupport
	 * so repeated applies add no duplicates. Suspending removes it.
	 */
	@Override
	protected void applyToStyledText(@NotNull final StyledText styledText) {
		this.styleControl(styledText, "styledText");
		if (Objects.equals(ThemeSupport.getSkinClass(styledText), "no-selection")) {
			return;
		}

		final Listener listener = ThemeSupport.getThemeListener(styledText);
		if (this.suspended) {
			if (listener != null) {
				styledText.removeListener(SWT.FocusIn, listener);
				styledText.removeListener(SWT.FocusOut, listener);
				ThemeSupport.setThemeListener(styledText, null);
			}
		} else {
			if (listener == null) {
				final Listener themeListener = e -> {
					if (e.type == SWT.FocusIn) {
						this.applySelectionColors(styledText, true);
					} else if (e.type == SWT.FocusOut) {
						this.applySelectionColors(styledText, false);
					}
				};
				styledText.addListener(SWT.FocusIn, themeListener);
				styledText.addListener(SWT.FocusOut, themeListener);
				ThemeSupport.setThemeListener(styledText, themeListener);
			}
			// Applies the colors for the current focus state now, since the listener reacts only
			// to later focus changes.
			this.applySelectionColors(styledText, styledText.isFocusControl());
		}
	}

	/**
	 * A composite with no skin class, under a parent whose background mode is not INHERIT_NONE,
	 * takes INHERIT_DEFAULT and the parent's foreground and skips its own keys. All other
	 * composites are styled with the "composite" keys.
	 */
	@Override
	protected void applyToComposite(@NotNull final Composite composite) {
		final String skinClass = ThemeSupport.getSkinClass(composite);
		if (skinClass == null) {
			// Without a skin class, follow a parent that propagates its background.
			final Composite parent = composite.getParent();
			if (parent.getBackgroundMode() != SWT.INHERIT_NONE) {
				composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
				composite.setForeground(parent.getForeground());
				return;
			}
		}
		this.styleControlState(composite, "composite", skinClass);
	}

	/**
	 * The title bar step needs both handleField and dwmAttribute, so it runs only when dark menus
	 * are on and the constructor found a matching build.
	 */
	@Override
	protected void applyToShell(@NotNull final Shell shell) {
		this.styleControl(shell, "shell");

		// Apply the DWM title bar attribute to shells with a trim.
		if ((shell.getStyle() & SWT.SHELL_TRIM) != 0) {
			if (handleField != null && dwmAttribute != null) {
				try {
					final Object handle = handleField.get(shell);
					// Only a Long handle is passed on. Any other handle type, or an
					// IllegalAccessException, leaves the title bar unchanged.
					if (handle instanceof Long) {
						this.dwmAttribute.applyToWindow((Long) handle);
					}
				} catch (final IllegalAccessException ignored) {
				}
			}
		}
	}

	@Override
	protected void applyToText(@NotNull final Control text) {
		this.styleControl(text, "text");
	}

	@Override
	protected void applyToCheck(@NotNull final Control button) {
		this.styleControl(button, "checkbox");
	}

	@Override
	protected void applyToRadio(@NotNull final Control button) {
		this.styleControl(button, "radiobutton");
	}

	@Override
	protected void applyToPush(@NotNull final Control button) {
		this.styleControl(button, "button");
	}

	@Override
	protected void applyToSash(@NotNull final Control sash) {
		this.styleControl(sash, "sash");
	}

	@Override
	protected void applyToLink(@NotNull final Control link) {
		this.styleControl(link, "link");
	}

	@Override
	protected void applyToControl(@NotNull final Control control) {
		this.styleControl(control, "label");
	}

	@Override
	protected void applyToScale(@NotNull final Control scale) {
		this.styleControl(scale, "scale");
	}

	@Override
	protected void applyToThemeAware(@NotNull final ThemeAware themeAware) {
		themeAware.applyTheme(this);
	}

	/**
	 * Resolves aliases and parses with no parent color, so an "inherit" value yields null here.
	 */
	@Override
	@Nullable
	public Color getColor(final String property) {
		final String color = this.resolveKey(property);
		if (color != null) {
			return this.parseColor(color, null);
		}
		return null;
	}

	/**
	 * Skin class "inherit" returns parentColor outright when it is non-null; otherwise the skin
	 * class is dropped. Then "property#skinClass" is tried, then the plain property. E.g.
	 * "table.background" with skin "dark" tries "table.background#dark" first. The key format
	 * matches ColorRegistry.joinKey.
	 */
	@Override
	@Nullable
	public Color getColorFor(final String property, @Nullable String skinClass, @Nullable final Color parentColor) {
		if (Objects.equals(skinClass, "inherit")) {
			if (parentColor != null) {
				return parentColor;
			}
			skinClass = null;
		}

		if (skinClass != null) {
			final String key = property + "#" + skinClass;
			final String color = this.resolveKey(key);
			if (color != null) {
				return this.parseColor(color, parentColor);
			}
		}

		final String color = this.resolveKey(property);
		if (color != null) {
			return this.parseColor(color, parentColor);
		}

		return null;
	}

	/**
	 * Picks the focused or unfocused selection keys from CompositeMetrics; an unresolved key sets
	 * null on the widget.
	 */
	private void applySelectionColors(@NotNull final StyledText styledText, final boolean focus) {
		styledText.setSelectionBackground(this.getColor(CompositeMetrics.backgroundKey(focus)));
		styledText.setSelectionForeground(this.getColor(CompositeMetrics.foregroundKey(focus)));
	}

	private void styleControl(final Control control, final String key) {
		final String skinClass = ThemeSupport.getSkinClass(control);
		this.styleControlState(control, key, skinClass);
	}

	private void styleControlState(final Control control, final String key, @Nullable final String skinClass) {
		this.applyForeground(control, key, skinClass);
		this.applyBackground(control, key, skinClass);
	}

	/**
	 * When suspended, restores the saved background, and the "own" skin class is left alone.
	 * Otherwise the color is resolved against the parent's background. If nothing resolves, a
	 * control with no skin class is reset with null, while a skinned control keeps its current
	 * color.
	 */
	private void applyBackground(final Control control, final String key, @Nullable final String skinClass) {
		if (this.suspended) {
			ThemeSupport.restoreBackground(control);
			return;
		}

		if (Objects.equals(skinClass, "own")) {
			return;
		}

		final Composite parent = this.findParentComposite(control);

		final Color parentColor = parent != null ? parent.getBackground() : systemColor(SWT.COLOR_WIDGET_BACKGROUND);
		final Color color = this.getColorFor(key + ".background", skinClass, parentColor);
		if (color != null) {
			ThemeSupport.overrideBackground(color, control);
		} else if (skinClass == null) {
			control.setBackground(null);
		}
	}

	/**
	 * Same flow as applyBackground, for the foreground. On Linux it also sets a GTK CSS caret
	 * color for the "text" and "combo" keys.
	 */
	private void applyForeground(final Control control, final String key, @Nullable final String skinClass) {
		if (this.suspended) {
			ThemeSupport.restoreForeground(control);
			return;
		}

		if (Objects.equals(skinClass, "own")) {
			return;
		}

		final Composite parent = this.findParentComposite(control);

		final Color parentColor = parent != null ? parent.getForeground() : systemColor(SWT.COLOR_WIDGET_FOREGROUND);
		final Color color = this.getColorFor(key + ".foreground", skinClass, parentColor);
		if (color != null) {
			ThemeSupport.overrideForeground(color, control);
			if (Platform.isLinux()) {
				// Sets the caret color to the foreground color on GTK.
				if ("text".equals(key)) {
					// SEARCH-style text fields get the "entry" CSS node; other text controls get
					// "textview".
					if ((control.getStyle() & SWT.SEARCH) != 0) {
						control.setData("org.eclipse.swt.internal.gtk.css",
								"entry { caret-color: #" + this.toHex(color) + "; }");
					} else {
						control.setData("org.eclipse.swt.internal.gtk.css",
								"textview { caret-color: #" + this.toHex(color) + "; }");
					}
				} else if ("combo".equals(key)) {
					control.setData("org.eclipse.swt.internal.gtk.css",
							"combobox { caret-color: #" + this.toHex(color) + "; }");
				}
			}
		} else if (skinClass == null) {
			control.setForeground(null);
		}
	}

	/**
	 * Packs the channels as 0xRRGGBB and pads to six hex digits. E.g. red 0, green 128 and blue
	 * 255 give 0x0080FF, and the padding keeps the leading zeros for CSS.
	 */
	@NotNull
	private String toHex(final Color color) {
		final String hex = Strings.toPaddedHex((color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue(), 6);
		return hex;
	}

	@Nullable
	private Color parseColor(final String s, @Nullable final Color parentColor) {
		return this.parseColor(s, parentColor, 5);
	}

	/**
	 * Recognises "#" plus hex digits, "inherit" (returns parentColor, possibly null), "default"
	 * (null), and derive(base, brightness, contrast) or blend(a, b, ratio) with exactly three
	 * comma-separated parts. Operands go through resolveColor at one less depth, starting from
	 * five. Any other string is logged and gives null.
	 */
	@Nullable
	private Color parseColor(final String s, @Nullable final Color parentColor, final int maxDepth) {
		if (s.startsWith("#")) {
			try {
				// Parsed unsigned in base 16, e.g. "#ff8000" gives 0xff8000; invalid digits are
				// logged and yield null.
				return this.colorFromRgb(Integer.parseUnsignedInt(s.substring(1), 16));
			} catch (final NumberFormatException e) {
				LOG.error("Could not parse color " + s, e);
				return null;
			}
		} else if (s.equals("inherit")) {
			return parentColor;
		} else if (s.equals("default")) {
			return null;
		} else if ((s.startsWith("derive(") && s.endsWith(")"))) {
			// Reaching depth zero stops the recursion, so a key whose value derives from itself
			// ends in null rather than overflowing the stack.
			if (maxDepth == 0) {
				LOG.error("Max depth exceeded " + s);
				return null;
			}

			// Strips the wrapper, e.g. "derive(base, 0.1, 0.2)" leaves "base, 0.1, 0.2" for the
			// split.
			final String stripped = s.substring("derive(".length(), s.length() - ")".length());
			final List<String> parts = Strings.split(stripped, ",", false);
			if (parts.size() != 3) {
				LOG.error("Could not parse color " + s);
				return null;
			}
			// The base must resolve to a color; "default", or "inherit" without a parent color,
			// makes the whole expression null.
			final Color color = this.resolveColor(parts.get(0).trim(), parentColor, maxDepth - 1);
			if (color == null) {
				LOG.error("Null-value could not be handled " + s);
				return null;
			}
			try {
				return this.deriveColor(color, Float.parseFloat(parts.get(1).trim()), Float.parseFloat(parts.get(2).trim()));
			} catch (final NumberFormatException e) {
				LOG.error("Could not parse color " + s);
				return null;
			}
		} else if ((s.startsWith("blend(") && s.endsWith(")"))) {
			if (maxDepth == 0) {
				LOG.error("Max depth exceeded " + s);
				return null;
			}

			final String stripped = s.substring("blend(".length(), s.length() - ")".length());
			final List<String> parts = Strings.split(stripped, ",", false);
			if (parts.size() != 3) {
				LOG.error("Could not parse color " + s);
				return null;
			}
			// Both operands must resolve before the ratio is parsed; a bad ratio is logged and
			// gives null.
			final Color color1 = this.resolveColor(parts.get(0).trim(), parentColor, maxDepth - 1);
			if (color1 == null) {
				LOG.error("Null-value 1 could not be handled " + s);
				return null;
			}
			final Color color2 = this.resolveColor(parts.get(1).trim(), parentColor, maxDepth - 1);
			if (color2 == null) {
				LOG.error("Null-value 2 could not be handled " + s);
				return null;
			}
			try {
				return this.blendColors(color1, color2, Float.parseFloat(parts.get(2).trim()));
			} catch (final NumberFormatException e) {
				LOG.error("Could not parse color " + s);
				return null;
			}
		}
		LOG.info("Could not parse color " + s);
		return null;
	}

	/**
	 * Treats s as a key when it resolves and otherwise parses it literally, so "#202020" or
	 * "inherit" also work as direct operands.
	 */
	@Nullable
	private Color resolveColor(final String s, @Nullable final Color parentColor, final int depth) {
		String value = s;
		final String resolved = this.resolveKey(s);
		if (resolved != null) {
			value = resolved;
		}
		return this.parseColor(value, parentColor, depth);
	}

	private Color blendColors(final Color c0, final Color c1, final float ratio) {
		return this.colorFromRgb(ColorUtil.blend(c0, c1, ratio).toRgb());
	}

	private Color deriveColor(final Color color, final float brightness, final float contrast) {
		return this.colorFromRgb(ColorUtil.derive(color.getRGB(), brightness, contrast));
	}

	/**
	 * Follows aliases for up to five hops, each hop preferring the platform-suffixed key. E.g.
	 * with "a=b" and "b=#101010": "a" gives "b", "b" gives "#101010", the lookup of "#101010"
	 * misses, and "#101010" is returned. With a longer chain, the fifth value is returned even if
	 * it is still a key name, which parseColor then rejects.
	 */
	@Nullable
	private String resolveKey(String key) {
		/*
			1. foo#skin = foo
			2. foo = bar
			3. bar = baz
		 */
		String latest = null;
		for (int i = 0; i < 5; i++) {
			String value = this.lookup.apply(key + this.platformSuffix);
			if (value == null) {
				value = this.lookup.apply(key);
			}
			if (value == null) {
				break;
			}

			latest = value;
			key = value;
		}
		return latest;
	}

	/**
	 * Skips TabFolder ancestors, so their children resolve against the folder's parent; returns
	 * null for a control without a parent.
	 */
	private Composite findParentComposite(final Control control) {
		Composite parent = control.getParent();
		while (parent instanceof TabFolder) {
			parent = parent.getParent();
		}
		return parent;
	}

	/**
	 * The platform-suffixed key wins over the plain one. Only the exact string "true" counts, so a
	 * missing key or "TRUE" gives false.
	 */
	private boolean isTrueOption(final String key) {
		String property = this.lookup.apply(key + this.platformSuffix);
		if (property == null) {
			property = this.lookup.apply(key);
		}
		return "true".equals(property);
	}

	/**
	 * Reads the version resource of comdlg32.dll. The most-significant version word must equal
	 * 0xa0000, and the build is the high half of the least-significant word. A build in either
	 * range picks the DWM attribute and sets dwmAttribute. Any exception is logged and gives
	 * false.
	 */
	private boolean isDarkModeSupported() {
		try {
			final VS_FIXEDFILEINFO fileVersionInfo = VersionUtil.getFileVersionInfo("comdlg32.dll");
			if (fileVersionInfo.dwFileVersionMS.intValue() != 0xa0000) {
				return false;
			}

			final int DWMWA_USE_IMMERSIVE_DARK_MODE_BEFORE_20H1_BUILD = 17763;
			final int DWMWA_USE_IMMERSIVE_DARK_MODE_BEFORE_20H1_REVISION = 18362;
			final int buildNumber = fileVersionInfo.dwFileVersionLS.getHigh().intValue();
			if (DWMWA_USE_IMMERSIVE_DARK_MODE_BEFORE_20H1_BUILD <= buildNumber
					&& buildNumber <= DWMWA_USE_IMMERSIVE_DARK_MODE_BEFORE_20H1_REVISION) {
				// DWM attribute for the immersive dark mode before Windows 10 20H1
				this.dwmAttribute = new DwmTitleBar(19);
				return true;
			}
			if (19041 <= buildNumber
					&& buildNumber <= 20236) {
				// DWM attribute for the immersive dark mode since Windows 10 20H1
				this.dwmAttribute = new DwmTitleBar(20);
				return true;
			}
		} catch (final Exception e) {
			LOG.error(e);
		}
		return false;
	}

	interface Dwmapi extends StdCallLibrary {
		int DwmSetWindowAttribute(long hwnd, int dwAttribute, PointerType pvAttribute, int cbAttribute);
	}
}
