/*
 * Writes a path pair from the controller straight into the owning ComparePanel's two fields. It
 * then selects the Directories or Files radio from isDirectory; isEdit is not used.
 */
package nortania;

import org.eclipse.swt.widgets.Shell;

class PathsChangeHandler extends PathPairController {
  final ComparePanel owner;

  PathsChangeHandler(ComparePanel owner, boolean swap, boolean abs, Shell shell) {
    super(swap, abs, shell);
    this.owner = owner;
  }

  @Override
  protected void onPathsChanged(String first, String second, boolean isDirectory, boolean isEdit) {
    owner.leftPathField.setText(first);
    owner.rightPathField.setText(second);
    if (isDirectory) {
      owner.directoriesPanel.select();
    } else {
      owner.filesPanel.select();
    }
  }
}
