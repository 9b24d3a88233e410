/*
 * Find dialog that combines a file search panel and a directory panel, both wired to one
 * FindDialogCallbacks host. The panels report a selected result through that host into foundPath,
 * which enables the Reveal action, and they move the default button between Reveal and their own
 * search button. Cancelling sets stopped, which the host reports through isStopped. getFoundPath
 * asserts non-null, so it may only be called once a result is set.
 */
package nortania;

import java.nio.file.Path;
import java.text.DateFormat;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FindDialog extends MessageDialogBase {
	private final SearchPanel searchOptions;
	private final FindPanel findPanel;
	final Action revealAction;
	private final FindSettings settings;
	Button affirmButton;
	ProgressLabel statusLabel;
	@Nullable
	Path foundPath;
	boolean stopped;

	public FindDialog(final LocalFileSystem fileSystem, FindSettings settings, final MainPage context,
	                  final ProcessSettings pathHelper, final KeyFilter keyMapper, final DateFormat dateFormat) {
		// resizable dialog trim
		super(2160, "fmFind", context.getPanelContext());
		this.settings = settings;
		FindDialogCallbacks callbacks = new FindDialogCallbacks(this);
		this.searchOptions = new SearchPanel(fileSystem, pathHelper, dateFormat, keyMapper, context, settings.nameFilter, callbacks);
		this.findPanel = new FindPanel(fileSystem, pathHelper, settings.pathFilter, callbacks);
		this.revealAction = new RevealButton(this);
		setTitle("Find");
		setStorage("find", 700, context.getStorage());
	}

	@Override
	protected @NotNull Control createContents(@NotNull Composite composite) {
		PanelBuilder builder = PanelBuilder.create(composite);
		searchOptions.buildPanel(input, builder.group("Files"));
		findPanel.createPanel(input, builder.group("Directories"));
		// Selection index 1 means subdirectories are included; the listener writes each change
		// back into the shared settings.
		builder.setSelection(settings.includeSubdirs ? 1 : 0);
		builder.setChangeListener(changed -> settings.includeSubdirs = ((PanelBuilder) changed).getSelection() == 1);
		return builder.build();
	}

	@Override
	protected void addButtons(@NotNull DialogButtonBuilder d) {
		// The callbacks' getStatus returns this field, so it stays null until the buttons have
		// been added.
		statusLabel = ProgressLabel.create(d);
		affirmButton = d.addAction(revealAction, ButtonType.AFFIRMATION);
		input.add(affirmButton);
		d.addAction(new DialogAction(this, Messages.cancelLabel(), -1), ButtonType.CANCEL);
	}

	@Override
	protected void cancel() {
		// Set before delegating so that anything polling isStopped sees the stop.
		stopped = true;
		super.cancel();
	}

	public Path getFoundPath() {
		return Assertions.assertNotNull(foundPath);
	}
}
