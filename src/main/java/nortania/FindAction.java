/*
 * Toggle action that opens the find dialog for the current browser of a folder comparison. Each
 * execution builds a new FindDialog over the given file system, but all of them share this
 * action's single FindSettings, so filters and the subdirectory flag carry over between runs. The
 * dialog gets the viewer action's key filter and a FindJob that opens the chosen path in that
 * browser.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class FindAction extends ToggleAction {
	private final FindSettings settings = new FindSettings();
	private final MainPage context;
	private final ProcessSettings pathHelper;
	private final ActionLookup resources;
	private final DateFormatProvider settingsSource;
	
	public FindAction(final FolderComparison s, final MainPage context, final ProcessSettings pathHelper, 
			final ActionLookup resources, DateFormatProvider settingsSource) {
		super(s);
		this.context = context;
		this.pathHelper = pathHelper;
		this.resources = resources;
		this.settingsSource = settingsSource;
		init();
	}

	@Override
	protected void execute(@NotNull FolderComparison comparison, @NotNull final LocalFileSystem fileSystem) {
		Browser browser = comparison.getCurrent();
		KeyFilter keyMapper = resources.getAction(ContextMenu.VIEWER).getKeyFilter();
		FindDialog dialog = new FindDialog(fileSystem, settings, context, pathHelper, keyMapper, settingsSource.getDateFormat());
		dialog.setShell(browser.getShell());
		dialog.open(new FindJob(this, dialog, browser));
	}
}
