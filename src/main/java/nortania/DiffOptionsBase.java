/*
 * Wraps a CompareOptions so that each setter writes the value through and then calls onChanged,
 * which subclasses implement to react. onChanged runs even when the value did not change, because
 * the CompareOptions setters silently skip equal values.
 */
package nortania;

public abstract class DiffOptionsBase {
	private final CompareOptions options;

	protected abstract void onChanged();

	protected DiffOptionsBase(CompareOptions options) {
		this.options = options;
	}

	public final IdentifierStyle getInnerLineComparisonType() {
		return options.getInnerLineComparisonType();
	}

	public final void setInnerLineComparisonType(IdentifierStyle comparisonType) {
		options.setInnerLineComparisonType(comparisonType);
		onChanged();
	}

	public final boolean isSplitLeadingAndTrailing() {
		return options.isSplitLeadingAndTrailing();
	}

	public final void setSplitLeadingAndTrailing(boolean split) {
		options.setSplitLeadingAndTrailing(split);
		onChanged();
	}

	public final boolean isCoalesceNearbyChangeBlocks() {
		return options.isCoalesceNearbyChangeBlocks();
	}

	public final void setCoalesceNearbyChangeBlocks(boolean coalesce) {
		options.setCoalesceNearbyChangeBlocks(coalesce);
		onChanged();
	}

	public final boolean isTrimInnerLineChanges() {
		return options.isTrimInnerLineChanges();
	}

	public final void setTrimInnerLineChanges(final boolean trim) {
		options.setTrimInnerLineChanges(trim);
		onChanged();
	}
}
