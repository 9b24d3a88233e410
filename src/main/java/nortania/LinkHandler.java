package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Consumer for URL links, which are opened in the default browser.
 */
public final class LinkHandler implements ValueConsumer {

	public static final LinkActionProvider actions = new LinkActions();


	@Override
	public void accept(@NotNull Object val) {
		if (val instanceof String) {
			BrowserLauncher.openUrl((String)val);
		}
	}

}
