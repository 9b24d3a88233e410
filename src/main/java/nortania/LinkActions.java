/*
 * Link behaviour shared by link-aware widgets. Opening a link hands it to BrowserLauncher, links
 * resolve to themselves, and the context menu offers opening in the browser and copying the URL.
 */
package nortania;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Actions to execute when URLs are clicked.
 */
public class LinkActions implements LinkActionProvider {

	@Override
	public void openLink(@NotNull String url, @Nullable Object modifiers) {
		BrowserLauncher.openUrl(url);
	}

	@Override
	@Nullable
	public String resolveLink(@NotNull String link) {
		// Links are returned unchanged.
		return link;
	}


	@Override
	public void addMenuItems(@NotNull String link, @Nullable Object modifiers, @NotNull MenuBuilder2 builder,
			@NotNull Control control) {
		builder.addItem(new OpenInBrowserAction(this, "Open in Browser", link));
		builder.addItemWithoutDefault(new CopyUrlAction(this, "Copy URL", link, control));
	}

}
