/*
 * Opens a properties dialog for the selected entry of a folder comparison. The handler is eligible
 * only when there is a current entry whose source is a LocalFileSystem or an SftpFolder.
 * loadAttributes reads the attributes inside a queued task: DOS attributes on Windows, the
 * "unix:mode" value elsewhere, or the SftpFolder permission bits. The matching editor is then
 * placed in a PermissionsPage that is built through AppContext2.runOn. The page's confirm task,
 * AttributesApplyTask, writes the changes and refreshes.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributes;

import org.jetbrains.annotations.NotNull;

public final class AttributesPropertyHandler
  extends AbstractFileOperation {
  
  final MainPage mainPage;
  final FileOperations operations;

  public AttributesPropertyHandler(FolderComparison leaf, MainPage mainPage, FileOperations operations) {
    super(leaf);
    this.mainPage = mainPage;
    this.operations = operations;
    init();
  }

  /**
   * Returns true only when the base check passes, the comparison has a current entry, and its
   * current state is a LocalFileSystem or an SftpFolder.
   */
  @Override
  protected boolean checkEligible(@NotNull FolderComparison leaf) {
    if (super.checkEligible(leaf)) {
      FileEntry2 entry = leaf.getCurrentDiff();
      if (entry != null) {
        ArchiveItem share = leaf.getCurrentState();
        return (share instanceof LocalFileSystem) || (share instanceof SftpFolder);
      }
    }
    return false;
  }

  /**
   * Returns at once when there is no current entry. The list, entry and source are captured before
   * queueing, so the task works on the selection as it was at call time.
   */
  protected void loadAttributes(@NotNull FolderComparison leaf) {
    Browser list = leaf.getCurrent();
    FileEntry2 file = leaf.getCurrentDiff();
    if (file == null) {
      return;
    }
    ArchiveItem source = leaf.getCurrentState();
    mainPage.queueTask(() -> {
      AttributesEditor editor;
      try {
          if (source instanceof LocalFileSystem) {
            LocalFileSystem share = (LocalFileSystem)source;
            Path path = share.resolveEntry(file);
            if (Platform.isWindows()) {
              // NOFOLLOW_LINKS reads a symbolic link's own attributes, not those of its target.
              DosFileAttributes attributes = (DosFileAttributes)Files.readAttributes(path, DosFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
              editor = new DosAttributesEditor(attributes, path, operations);
            } else {
              // The mode must come back as an Integer, otherwise an IOException is thrown. The
              // editor tests only the low twelve bits, so any higher bits in the mode are ignored.
              Object obj = Files.getAttribute(path, "unix:mode", LinkOption.NOFOLLOW_LINKS);
              if (!(obj instanceof Integer)) {
                throw new IOException("Could not read posix attributes for '" + path + "'.");
              }
              int permissions = (Integer)obj;
              editor = new PosixAttributesEditor(permissions, path, operations);
            }
          } else {
            // A source of any other type ends the task without showing a dialog.
            if (!(source instanceof SftpFolder)) {
              return;
            }
            SftpFolder result = (SftpFolder)source;
            int permissions = result.getPermissions(file);
            // For an SftpFolder, the applier refreshes the captured list through AppContext2.runOn
            // after the permissions are written.
            editor = new RefreshingPosixEditor(permissions, file, result, () -> {
              AppContext2.runOn(list::refresh, mainPage);
            });
          }
        } catch (IOException e) {
          // A read failure shows an error, and no dialog is opened.
          showError(e, "Failed to read attributes for '" + file.getName() + "'.");
          return;
        }
      // The dialog is built through AppContext2.runOn with the main page and parented to the
      // list's shell.
      AppContext2.runOn(() -> {
        PermissionsPage page = new PermissionsPage(editor, mainPage.getPanelContext());
        page.setShell(list.getShell());
        page.open(new AttributesApplyTask(this, page, file));
      }, mainPage);
    });
  }

  /**
   * The error dialog has no parent control; the exception's message goes into the details text.
   */
  final void showError(Exception e, String text) {
    MessageDialogs.showError(null,  "Properties", text, "Details: " + e.getMessage(), false, mainPage.getPanelContext());
  }

  @Override
  protected void execute(@NotNull Object target) {
    // The target is cast to FolderComparison; a target of any other type throws
    // ClassCastException.
    loadAttributes((FolderComparison)target);
  }

  @Override
  protected boolean isEligible(@NotNull Object target) {
    return checkEligible((FolderComparison)target);
  }

}
