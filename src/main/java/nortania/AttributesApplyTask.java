/*
 * Applies the attribute changes once the permissions dialog is confirmed, then refreshes the file
 * view.
 */
package nortania;

import java.io.IOException;

class AttributesApplyTask extends Task {

  final AttributesPropertyHandler owner;
  final PermissionsPage page;
  final FileEntry2 file;

  AttributesApplyTask(AttributesPropertyHandler owner, PermissionsPage page, FileEntry2 file) {
    this.owner = owner;
    this.page = page;
    this.file = file;
  }

  @Override
  protected void execute() {
    // The applier is taken from the page now and run later inside the queued task.
    AttributeApplier applier = page.getApplier();
    owner.mainPage.queueTask(() -> {
      try {
        applier.run();
      } catch (IOException e) {
        owner.showError(e, "Failed to set attributes for '" + file.getName() + "'.");
      }
      // The refresh is queued after a failed write as well as after a successful one, so the view
      // always shows the attributes as they are on disk.
      AppContext2.runOn(owner.operations::refresh, owner.mainPage);
    });
  }
  
}
