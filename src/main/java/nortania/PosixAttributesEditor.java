/*
 * A Posix permission editor for a local path; its applier sets the combined mode through
 * FileOperations when run.
 */
package nortania;

import java.nio.file.Path;

final class PosixAttributesEditor
  extends PosixPermissionsEditor {

  private final Path path;
  private final FileOperations fileAccess;

  public PosixAttributesEditor(int permissions, Path path, FileOperations fileAccess) {
    super(permissions);
    this.path = path;
    this.fileAccess = fileAccess;
  }

  @Override
  protected AttributeApplier createApplier(int permissions) {
    return () -> fileAccess.setPermissions(path, permissions);
  }
}
