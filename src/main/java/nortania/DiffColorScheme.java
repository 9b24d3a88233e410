/*
 * Adds nine diff background colors to a ColorScheme, each stored as a ColorSetting under its own
 * key in the given settings section. Modified, added and removed each have a main color, a Light
 * variant derived by blending, and a CS variant. Both theme methods first apply the base scheme's
 * theme and then overwrite all nine colors. The getters and setters go straight to the
 * ColorSetting objects, so colors set by a theme can be changed one by one afterwards.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public class DiffColorScheme extends ColorScheme {
	/**
	 * Pale base colors used by the dark theme, and for modified and added also by the light
	 * theme's CS variants.
	 */
	private static ColorUtil MODIFIED_CS = new ColorUtil(255, 200, 200);
	private static ColorUtil ADDED = new ColorUtil(190, 240, 190);
	private static ColorUtil REMOVED = new ColorUtil(200, 200, 255);

	private final ColorSetting modifiedBackground;
	private final ColorSetting modifiedLightBackground;
	private final ColorSetting addedBackground;
	private final ColorSetting addedLightBackground;
	private final ColorSetting removedBackground;
	private final ColorSetting removedLightBackground;
	private final ColorSetting modifiedCsBackground;
	private final ColorSetting addedCsBackground;
	private final ColorSetting removedCsBackground;

	/**
	 * Keys are fixed strings: the CS keys end in CS and the lighter ones in Light.
	 */
	protected DiffColorScheme(ConfigSection settings) {
		super(settings);
		this.modifiedBackground = new ColorSetting(settings, "backgroundModified");
		this.modifiedLightBackground = new ColorSetting(settings, "backgroundModifiedLight");
		this.addedBackground = new ColorSetting(settings, "backgroundAdded");
		this.addedLightBackground = new ColorSetting(settings, "backgroundAddedLight");
		this.removedBackground = new ColorSetting(settings, "backgroundRemoved");
		this.removedLightBackground = new ColorSetting(settings, "backgroundRemovedLight");
		this.modifiedCsBackground = new ColorSetting(settings, "backgroundModifiedCS");
		this.addedCsBackground = new ColorSetting(settings, "backgroundAddedCS");
		this.removedCsBackground = new ColorSetting(settings, "backgroundRemovedCS");
	}

	@Override
	public void applyLightTheme() {
		// Light theme: saturated main colors, with each Light variant blended with white at factor
		// 0.5; for example, modified (136, 45, 45) is mixed with white.
		super.applyLightTheme();

		setColor(modifiedBackground, new ColorUtil(136, 45, 45));
		setColor(modifiedLightBackground, ColorUtil.blend(new ColorUtil(136, 45, 45), ColorUtil.WHITE, 0.5));
		setColor(modifiedCsBackground, MODIFIED_CS);
		setColor(addedBackground, new ColorUtil(31, 118, 53));
		setColor(addedLightBackground, ColorUtil.blend(new ColorUtil(31, 118, 53), ColorUtil.WHITE, 0.5));
		setColor(addedCsBackground, ADDED);
		setColor(removedBackground, new ColorUtil(35, 85, 135));
		setColor(removedLightBackground, ColorUtil.blend(new ColorUtil(35, 85, 135), ColorUtil.WHITE, 0.5));
		// Removed CS uses its own light blue (200, 227, 255) rather than REMOVED, unlike in the
		// dark theme.
		setColor(removedCsBackground, new ColorUtil(200, 227, 255));
	}

	@Override
	public void applyDarkTheme() {
		super.applyDarkTheme();

		// Dark theme: the main and CS colors are the pale constants, and each Light variant is
		// their blend with black at factor 0.67.
		setColor(modifiedBackground, MODIFIED_CS);
		setColor(modifiedLightBackground, ColorUtil.blend(MODIFIED_CS, ColorUtil.BLACK, 0.67));
		setColor(modifiedCsBackground, MODIFIED_CS);
		setColor(addedBackground, ADDED);
		setColor(addedLightBackground, ColorUtil.blend(ADDED, ColorUtil.BLACK, 0.67));
		setColor(addedCsBackground, ADDED);
		setColor(removedBackground, REMOVED);
		setColor(removedLightBackground, ColorUtil.blend(REMOVED, ColorUtil.BLACK, 0.67));
		setColor(removedCsBackground, REMOVED);
	}

	@NotNull
	public ColorUtil getModifiedBackground() {
		return modifiedBackground.get();
	}

	public void setModifiedBackground(ColorUtil color) {
		modifiedBackground.set(color);
	}

	@NotNull
	public ColorUtil getModifiedLightBackground() {
		return modifiedLightBackground.get();
	}

	public void setModifiedLightBackground(ColorUtil color) {
		modifiedLightBackground.set(color);
	}

	@NotNull
	public ColorUtil getAddedBackground() {
		return addedBackground.get();
	}

	public void setAddedBackground(ColorUtil color) {
		addedBackground.set(color);
	}

	@NotNull
	public ColorUtil getAddedLightBackground() {
		return addedLightBackground.get();
	}

	public void setAddedLightBackground(ColorUtil color) {
		addedLightBackground.set(color);
	}

	@NotNull
	public ColorUtil getRemovedBackground() {
		return removedBackground.get();
	}

	public void setRemovedBackground(ColorUtil color) {
		removedBackground.set(color);
	}

	@NotNull
	public ColorUtil getRemovedLightBackground() {
		return removedLightBackground.get();
	}

	public void setRemovedLightBackground(ColorUtil color) {
		removedLightBackground.set(color);
	}

	@NotNull
	public ColorUtil getModifiedCsBackground() {
		return modifiedCsBackground.get();
	}

	public void setModifiedCsBackground(ColorUtil color) {
		modifiedCsBackground.set(color);
	}

	@NotNull
	public ColorUtil getAddedCsBackground() {
		return addedCsBackground.get();
	}

	public void setAddedCsBackground(ColorUtil color) {
		addedCsBackground.set(color);
	}

	@NotNull
	public ColorUtil getRemovedCsBackground() {
		return removedCsBackground.get();
	}

	public void setRemovedCsBackground(ColorUtil color) {
		removedCsBackground.set(color);
	}
}
