/*
 * Menu action that copies its URL to the clipboard of the display its control belongs to.
 */
package nortania;

import org.eclipse.swt.widgets.Control;

class CopyUrlAction extends Action {

	final String url;
	final Control control;
	final LinkActions owner;

	CopyUrlAction(LinkActions owner, String text, String url, Control control) {
		super(text);
		this.owner = owner;
		this.url = url;
		this.control = control;
	}

	@Override
	protected void execute() {
		CompositeMetrics.copyToClipboard(url, control.getDisplay());
	}
}
