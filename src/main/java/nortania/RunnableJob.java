/*
 * Adapts a Runnable to a labelled Action; execute runs it and does nothing when it is null.
 */
package nortania;

class RunnableJob extends Action {
	final Runnable action;
	final ActionHost owner;

	RunnableJob(ActionHost owner, String label, Runnable action) {
		super(label);
		this.owner = owner;
		this.action = action;
	}

	@Override
	protected void execute() {
		if (action == null)
			return;
		action.run();
	}
}
