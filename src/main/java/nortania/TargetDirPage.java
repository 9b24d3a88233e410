/*
 * Dialog page for choosing an absolute target directory, which may be typed relative to a source
 * directory. With more than one candidate it shows a combo of the candidates; otherwise it shows a
 * single text field. Either editor gets path completion based on the source directory and is
 * registered for checking with this page as validator. validate parses the text, resolves relative
 * paths against the source, normalizes the result, and rejects the source itself when forbidSame
 * is set. It stores the result that getTargetDir returns.
 */
package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import com.miratra.common.io.IoContext;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TargetDirPage extends DialogPage implements Validatable {
	private final Path sourceDir;
	private final boolean forbidSame;
	private final List candidates;
	private InputField pathEditor;
	private Path targetDir;

	public TargetDirPage(Path sourceDir, Path targetDir, boolean forbidSame, String title, String caption, String description, String hint, PanelContext panelContext) {
		// Single-candidate form: the target is its own only candidate, so the plain text field is
		// used.
		this(sourceDir, targetDir, Collections.singletonList(targetDir), forbidSame, title, caption, description, hint, panelContext);
	}

	public TargetDirPage(@Nullable Path sourceDir, Path targetDir, List candidates, boolean forbidSame, String title, String caption, String description, String hint, PanelContext panelContext) {
		// resizable dialog trim
		super(2160, "fmTargetDir", caption, description, panelContext);
		// The source may be null, which disallows relative input, but it must be absolute when
		// given; the target must always be absolute.
		Assertions.assertTrue(sourceDir == null || sourceDir.isAbsolute());
		Assertions.assertTrue(targetDir.isAbsolute());
		this.sourceDir = sourceDir;
		this.targetDir = targetDir;
		this.candidates = candidates;
		this.forbidSame = forbidSame;
		setTitle(title);
		getHeaderLabel().setText(hint);
	}

	@Override
	protected @NotNull Control createControl(@NotNull Composite composite) {
		Composite panel = ControlFactory.createThemedPanel(composite);
		PathCompleter support = new PathCompleter(IoContext.getDefault(), true);
		if (sourceDir != null && sourceDir.isAbsolute()) {
			support.setBaseDirectory(sourceDir);
		}

		// E.g. two candidates give the combo preset to targetDir, while one candidate gives the
		// text field.
		if (candidates.size() > 1) {
			LabeledCombo dirCombo = new LabeledCombo("Target Dir", panel);
			dirCombo.setColumns(30);
			dirCombo.setItems((List) CollectionUtil.map(candidates, (Function<Path, String>) Path::toString, new ArrayList()), targetDir.toString());
			support.install(dirCombo.getCombo());
			pathEditor = dirCombo;
		} else {
			ContextInfo dirInfo = ContextInfo.create("Target Dir", panel);
			dirInfo.setColumns(30);
			dirInfo.setText(targetDir.toString());
			support.install(dirInfo.getControl());
			pathEditor = dirInfo;
		}

		getEditorRegistry().registerCheckingEditor(pathEditor, this);

		LayoutBuilder layout = LayoutBuilder.forComposite(panel);
		layout.addColumn2();
		layout.addColumnOfSecondaryWidth();
		layout.addFillColumn();
		layout.addWidgetAt(pathEditor, layout.addRow(), 0);

		return panel;
	}

	@Override
	public void validate(@NotNull InputField field) throws ValidationException {
		if (field == pathEditor) {
			String text = pathEditor.getText();
			if (text == null) {
				// A null text fails without a message.
				throw new ValidationException();
			}

			try {
				targetDir = Paths.get(text);
			} catch (InvalidPathException e) {
				throw new ValidationException("No valid path.");
			}

			if (!targetDir.isAbsolute()) {
				// a relative path can only be resolved against a source directory
				if (sourceDir == null) {
					throw new ValidationException("No valid path.");
				}
				// E.g. source /home/u and input ../x resolve to /home/u/../x, which normalize then
				// turns into /home/x.
				targetDir = sourceDir.resolve(targetDir);
			}

			targetDir = targetDir.normalize();
			// The comparison runs after normalizing, so an input such as "." counts as the source.
			if (forbidSame && targetDir.equals(sourceDir)) {
				throw new ValidationException("Can't overwrite same path.");
			}
		}
	}

	/**
	 * Returns the value the last successful validate stored, or the constructor's target before
	 * any validation.
	 */
	public Path getTargetDir() {
		return targetDir;
	}
}
