/*
 * Menu action that opens its URL through the shared browser launcher when executed.
 */
package nortania;

class OpenInBrowserAction extends Action {

	final String url;
	final LinkActions owner;

	OpenInBrowserAction(LinkActions owner, String text, String url) {
		super(text);
		this.owner = owner;
		this.url = url;
	}

	@Override
	protected void execute() {
		BrowserLauncher.openUrl(url);
	}

}
