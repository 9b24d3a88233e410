/*
 * Holds the comparison options backed by a ConfigSection. The boolean options are BooleanSetting
 * objects bound to that section, while the whitespace mode and inner-line comparison type are kept
 * in fields and written back with savePreference when set. toComparisonSettings takes a snapshot
 * of the current values, and accept hands that snapshot plus the text settings to a receiver.
 * copyFrom and assignFrom copy every option from another instance through the setters, so copied
 * values are saved too.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class CompareOptions implements CompareSettingsSource, Assignable {
	private final ConfigSection settings;
	private final TextSettings textSettings;
	private final WhitespaceOptions whitespaceOptions;
	private final BooleanSetting ignoreLineSeparators;
	private final BooleanSetting ignoreCaseChanges;
	private final BooleanSetting trimInnerLineChanges;
	private final BooleanSetting unifiedScrollBarVisible;
	private final BooleanSetting splitLeadingAndTrailing;
	private final BooleanSetting coalesceNearbyChangeBlocks;

	private IdentifierStyle innerLineComparisonType = IdentifierStyle.alphanumericMode;

	/**
	 * Passes the source options together with a new instance that has its own settings from
	 * ConfigStore.createSettings.
	 */
	@NotNull
	static public EditSession createSession(@NotNull final CompareOptions copyFrom) {
		return new EditSession(copyFrom, new CompareOptions());
	}

	public CompareOptions() {
		this(ConfigStore.createSettings());
	}

	public CompareOptions(@NotNull final ConfigSection settings) {
		whitespaceOptions = new WhitespaceOptions();

		this.settings = settings;

		ConfigSection textSettings = settings.getSection("textSettings");
		this.textSettings = new TextSettings(textSettings);

		this.ignoreLineSeparators = new BooleanSetting("ignoreLineSeparators", true, settings);
		// The ignoreWhitespaces boolean is read first and, when true, sets IGNORE_ALL. That value
		// is then passed as the fallback to loadPreference for whitespaceIgnoreType, and the
		// assertion requires a non-null result.
		boolean ignoreWhitespaces = settings.getBoolean("ignoreWhitespaces", false);
		if (ignoreWhitespaces) {
			whitespaceOptions.set(WhitespaceIgnoreType.IGNORE_ALL);
		}
		whitespaceOptions.set((WhitespaceIgnoreType)Assertions.assertNotNull(
			WhitespaceIgnoreType.loadPreference("whitespaceIgnoreType", whitespaceOptions.get(), settings)));
		this.ignoreCaseChanges = new BooleanSetting("ignoreCaseChanges", false, settings);
		this.trimInnerLineChanges = new BooleanSetting("trimInnerLineChanges", true, settings);
		this.unifiedScrollBarVisible = new BooleanSetting("unifiedScrollBarVisibleOption", true, settings);
		// The field initializer's alphanumericMode is passed as the fallback for this key.
		innerLineComparisonType = IdentifierStyle.loadPreference("innerLineComparisonType", innerLineComparisonType, settings);

		this.splitLeadingAndTrailing = new BooleanSetting("splitLeadingAndTrailingAdditionsAndRemovals", false, settings);
		this.coalesceNearbyChangeBlocks = new BooleanSetting("coalesceNearbyChangeBlocks", true, settings);
	}

	/**
	 * The whitespace and inner-line types go through their setters so that they are saved to
	 * settings. setInnerLineComparisonType skips the save when the value is already the same.
	 */
	public void copyFrom(@NotNull final CompareOptions that) {
		this.textSettings.copyFrom(that.textSettings);
		this.ignoreLineSeparators.setValue(that.ignoreLineSeparators.getValue());
		setWhitespaceIgnoreType(that.getWhitespaceIgnoreType());
		this.ignoreCaseChanges.setValue(that.ignoreCaseChanges.getValue());
		this.trimInnerLineChanges.setValue(that.trimInnerLineChanges.getValue());
		this.unifiedScrollBarVisible.setValue(that.unifiedScrollBarVisible.getValue());
		setInnerLineComparisonType(that.innerLineComparisonType);
		this.splitLeadingAndTrailing.setValue(that.splitLeadingAndTrailing.getValue());
		this.coalesceNearbyChangeBlocks.setValue(that.coalesceNearbyChangeBlocks.getValue());
	}

	@Override
	public void accept(@NotNull final CompareSettingsReceiver visitor) {
		// Receivers get the comparison settings first, then the text settings.
		visitor.setSettings(toComparisonSettings());
		this.textSettings.accept(visitor);
	}

	public ComparisonSettings toComparisonSettings() {
		// Values are read at call time, so later changes to this object need a new call.
		return new ComparisonSettings(this.whitespaceOptions.get(), isIgnoreCaseChanges(),
			isIgnoreLineSeparators(),
			isTrimInnerLineChanges(), this.innerLineComparisonType,
			new ChangeBlockOptions(
				splitLeadingAndTrailing.getValue(),
				coalesceNearbyChangeBlocks.getValue())
		);
	}

	@NotNull
	public IdentifierStyle getInnerLineComparisonType() {
		return this.innerLineComparisonType;
	}

	public void setInnerLineComparisonType(IdentifierStyle innerLineComparisonType) {
		// A reference comparison: an unchanged value is neither stored nor saved.
		if (innerLineComparisonType == this.innerLineComparisonType)
			return;
		this.innerLineComparisonType = innerLineComparisonType;
		IdentifierStyle.savePreference("innerLineComparisonType", innerLineComparisonType, settings);
	}

	public boolean isSplitLeadingAndTrailing() {
		return splitLeadingAndTrailing.getValue();
	}

	public void setSplitLeadingAndTrailing(boolean splitAdditionsAndRemovalsSeparately) {
		// Skips the write when the value is unchanged.
		if (splitLeadingAndTrailing.getValue() == splitAdditionsAndRemovalsSeparately)
			return;
		splitLeadingAndTrailing.setValue(splitAdditionsAndRemovalsSeparately);
	}

	public boolean isCoalesceNearbyChangeBlocks() {
		return coalesceNearbyChangeBlocks.getValue();
	}

	public void setCoalesceNearbyChangeBlocks(boolean coalesceNearbyChangeBlocks) {
		if (this.coalesceNearbyChangeBlocks.getValue() == coalesceNearbyChangeBlocks)
			return;
		this.coalesceNearbyChangeBlocks.setValue(coalesceNearbyChangeBlocks);
	}

	public boolean isTrimInnerLineChanges() {
		return this.trimInnerLineChanges.getValue();
	}

	public void setTrimInnerLineChanges(final boolean trim) {
		if (trim == isTrimInnerLineChanges())
			return;
		this.trimInnerLineChanges.setValue(trim);
	}

	@NotNull
	public  TextSettings getTextSettings() {
		return this.textSettings;
	}

	@NotNull
	public BooleanSetting getIgnoreLineSeparators() {
		return this.ignoreLineSeparators;
	}

	@NotNull
	public  WhitespaceIgnoreType getWhitespaceIgnoreType() {
		return this.whitespaceOptions.get();
	}

	public void setWhitespaceIgnoreType(@NotNull WhitespaceIgnoreType type) {
		// Unlike the other setters, this one saves even when the type is unchanged.
		this.whitespaceOptions.set(type);
		WhitespaceIgnoreType.savePreference("whitespaceIgnoreType", type, settings);
	}

	@NotNull
	public WhitespaceOptions getWhitespaceOptions() {
		return this.whitespaceOptions;
	}

	@NotNull
	public BooleanSetting getIgnoreCaseChanges() {
		return this.ignoreCaseChanges;
	}

	@NotNull
	public BooleanSetting getUnifiedScrollBarVisible() {
		return this.unifiedScrollBarVisible;
	}

	private boolean isIgnoreLineSeparators() {
		return this.ignoreLineSeparators.getValue();
	}

	private boolean isIgnoreCaseChanges() {
		return this.ignoreCaseChanges.getValue();
	}

	@Override
	public void assignFrom(@NotNull final Assignable that) {
		// Any Assignable that is not a CompareOptions makes this cast throw ClassCastException.
		copyFrom((CompareOptions)that);
	}
}
