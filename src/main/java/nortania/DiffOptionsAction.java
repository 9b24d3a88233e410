/*
 * Forwards each option change made through DiffOptionsBase to the receiver by calling its apply
 * method.
 */
package nortania;

public final class DiffOptionsAction extends DiffOptionsBase {
	private final CompareSettingsReceiver action;

	public DiffOptionsAction(CompareOptions options, CompareSettingsReceiver action) {
		super(options);
		this.action = action;
	}

	@Override
	protected void onChanged() {
		action.apply();
	}
}
