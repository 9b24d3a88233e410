/*
 * A dialog page that asks for the archive's path and format before packing. The name field offers
 * the given file name and, when there is a base directory, that same name resolved against it.
 * Path completion in the field works relative to the source directory. Choosing another type swaps
 * a matching extension on the typed name. validate resolves the name to an absolute path and
 * rejects any path in the source set; callers read the results through getArchivePath and
 * getArchiveType.
 */
package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.common.io.IoContext;

final class CreateArchivePage extends DialogPage implements Validatable {

	private final String fileName;
	private final Path sourceDir;
	private final Path baseDir;
	/**
	 * The paths being packed. An archive path equal to any of them is rejected by validate.
	 */
	private final Set onPath;
	private LabeledCombo fileNameField;
	/**
	 * Set only by validate, so it stays null until the name field has been validated.
	 */
	private Path archivePath;
	/**
	 * Starts as zip, which matches the type combo's first item.
	 */
	private ArchiveType archiveType = ArchiveType.zip;

	public CreateArchivePage(String fileName, Path sourceDir, @Nullable Path baseDir,
			Set onPath, PanelContext context) {
		super(2160, "fmPack", "Create archive",
				"Enter the path or name of the archive file and select the type of the archive.", context);
		this.fileName = fileName;
		this.sourceDir = sourceDir;
		this.baseDir = baseDir;
		this.onPath = onPath;
		getHeaderLabel().setText("Pack");
		getHeaderLabel().setText("Pack");
	}

	@Override
	@NotNull
	protected Control createControl(@NotNull Composite parent) {
		Composite panel = ControlFactory.createThemedPanel(parent);
		fileNameField = new LabeledCombo("Archive File", panel);
		fileNameField.setColumns(30);
		// The bare file name comes first and is the item shown initially.
		List<String> fileNames = new ArrayList<>(2);
		fileNames.add(fileName);
		if (baseDir != null) {
			fileNames.add(baseDir.resolve(fileName).toString());
		}
		fileNameField.setItems(fileNames, fileNames.get(0));
		PathCompleter pathField = new PathCompleter(IoContext.getDefault(), false);
		pathField.setBaseDirectory(sourceDir);
		pathField.install(fileNameField.getCombo());
		ChoiceCombo typeField = new ChoiceCombo("Type", panel);
		typeField.setItems(Arrays.asList("Zip", "Tar.Gz", "7z"));
		typeField.setOnSelect(event -> {
			int ix = typeField.getSelectedIndex();
			ArchiveType oldType = this.archiveType;
			// Maps the combo index to a type: 0 is zip, 1 is tarGz and any other index is sevenZ.
			// Reselecting the current type leaves the name untouched.
			ArchiveType newType = ix == 0 ? ArchiveType.zip : (ix == 1 ? ArchiveType.tarGz : ArchiveType.sevenZ);
			if (oldType == newType) {
				return;
			}
			this.archiveType  = newType;
			// Only a name that ends in the old type's extension is rewritten; its folder is kept.
			// For example, switching from zip to tarGz turns "data.zip" into "data.tar.gz", while
			// "data.txt" stays as typed. Text that does not parse as a path is left alone.
			String old = fileNameField.getText();
			if (old != null) {
				try {
					Path p = Paths.get(old);
					Path name = p.getFileName();
					if (name != null) {
						String oldName = name.toString();
						if (oldName.endsWith(oldType.extension)) {
							String newName = oldName.substring(0, oldName.length() - oldType.extension.length()) + newType.extension;
							fileNameField.setText(p.resolveSibling(newName).toString());
						}
					}
				}
				catch (InvalidPathException e) {
					// ignore
				}
			}
		});
		// Registers the name field so that validate is run on its input.
		getEditorRegistry().registerCheckingEditor(fileNameField, this);
		LayoutBuilder layout = LayoutBuilder.forComposite(panel);
		layout.addColumn2();
		layout.addColumnOfSecondaryWidth();
		layout.addFillColumn();
		layout.addWidgetAt(fileNameField, layout.addRow(), 0);
		layout.addRowOfDefaultHeight();
		layout.addWidgetAt(typeField, layout.addRow(), 0);
		return panel;
	}

	@Override
	public void validate(@NotNull InputField field) throws ValidationException {
		// Only the name field is checked; every other field passes.
		if (field == fileNameField) {
			String newPath = fileNameField.getText();
			// A null text fails with no message.
			if (newPath == null) {
				throw new ValidationException();
			}
			try {
				archivePath = Paths.get(newPath);
			}
			catch (InvalidPathException e) {
				throw new ValidationException("No valid path.");
			}
			// Relative input is resolved against sourceDir; for example, "a.zip" with the source
			// /data becomes /data/a.zip.
			if (!archivePath.isAbsolute()) {
				archivePath = sourceDir.resolve(archivePath);
			}
			// The match is by Path equality against onPath, which keeps the archive from being
			// written onto one of the files being packed.
			if (onPath.contains(archivePath)) {
				throw new ValidationException("Can't overwrite source files.");
			}
		}
	}
	
	public Path getArchivePath() {
		return archivePath;
	}
	
	public ArchiveType getArchiveType() {
		return archiveType;
	}
}
