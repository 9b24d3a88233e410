/*
 * A Posix editor for an entry in an SftpFolder; its applier sets the permissions and then runs the
 * refresh callback.
 */
package nortania;

final class RefreshingPosixEditor extends PosixPermissionsEditor {

  private final FileEntry2 file;
  private final SftpFolder attributeWriter;
  private final Runnable refresh;

  public RefreshingPosixEditor(int permissions, FileEntry2 file, SftpFolder attributeWriter, Runnable refresh) {
    super(permissions);
    this.file = file;
    this.attributeWriter = attributeWriter;
    this.refresh = refresh;
  }

  @Override
  protected AttributeApplier createApplier(int permissions) {
    return () -> {
      // refresh runs only if setPermissions returns without throwing.
      attributeWriter.setPermissions(file, permissions);
      refresh.run();
    };
  }

}
