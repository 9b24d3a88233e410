/*
 * Background operation that reads each file once and feeds every chunk to MD5, SHA-1 and SHA-256
 * digests in the same pass, building one ChecksumRecord per file. Progress is split evenly across
 * the files. Cancellation or a read error makes run return null, so no dialog is shown. On
 * success, run returns a callback that opens ChecksumPage with the results, using the owning
 * ChecksumAction's collaborators.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChecksumTask
  implements Operation
{
  final Set files;
  final ArchiveItem fileSource;
  final Path basePath;
  final FolderComparison context;

  ChecksumTask( final ChecksumAction owner, Set files, ArchiveItem fileSource, Path basePath, FolderComparison context )
  {
    this.owner = owner;
    this.files = files;
    this.fileSource = fileSource;
    this.basePath = basePath;
    this.context = context;
  }

  final ChecksumAction owner;

  /*
   * Run.
   */

  @Override
  public Callback run( @NotNull ProgressMonitor monitor, @NotNull Cancellation cancellable )
  {
    // Each digest is created once and reused for every file; computeChecksums resets them before
    // each file.
    final MessageDigest md5;
    final MessageDigest sha1;
    final MessageDigest sha256;

    try
    {
      md5 = MessageDigest.getInstance( "MD5" );
      sha1 = MessageDigest.getInstance( "SHA-1" );
      sha256 = MessageDigest.getInstance( "SHA-256" );
    }
    catch( NoSuchAlgorithmException e )
    {
      // Should never happen.
      ChecksumAction.LOG.error( e );
      // A null callback means nothing is shown.
      return( null );
    }

    List checksums = new ArrayList();

    int fileIndex = 0;
    for( final Iterator it = files.iterator(); it.hasNext(); )
    {
      FileEntry2 file = (FileEntry2)it.next();

      // Each file covers an equal slice of the overall monitor: file k of n covers k..k+1 out of
      // n, e.g. the second of 4 files maps to 1..2 of 4. The ++ inside the call makes the next
      // file start where this one ends.
      final ProgressMonitor fileRange = ProgressRange.of( monitor, fileIndex, ++fileIndex, files.size() );

      // This local hides the field of the same name; the wrapper is closed in finally even when
      // reading fails or is cancelled.
      final CopyStrategy fileSource = this.fileSource.wrapEntry( file );
      try
      {
        ChecksumRecord checksum = computeChecksums( fileSource, md5, sha1, sha256, fileRange, cancellable );
        if( checksum != null )
        {
          checksums.add( checksum );
        }
        else
        {
          // One failed or cancelled file aborts the whole run and discards the checksums already
          // computed.
          return( null );
        }
      }
      finally
      {
        fileSource.close();
      }
    }

    // The callback gets the panel context when it runs; the dialog is owned by the control of the
    // comparison's current side at that time.
    return( ( PanelContext panelContext ) ->
    {
      ChecksumPage p = new ChecksumPage( checksums, "Calculate Checksum", basePath, owner.fileContext, owner.toolCommands, owner.results, panelContext );
      p.setOwner( context.getCurrent().getControl() );
      p.open( OpenMode.DEFAULT );
    } );
  }

  private @Nullable ChecksumRecord computeChecksums( CopyStrategy fileSource, MessageDigest md5, MessageDigest sha1, MessageDigest sha256, ProgressMonitor monitor, Cancellation cancellable )
  {
    monitor.setText( "Reading " + fileSource.getName() );

    // Compute all checksums.

    md5.reset();
    sha1.reset();
    sha256.reset();

    final long fileSize = fileSource.getSize();

    try (
      InputStream stream = fileSource.openStream() )
    {
      // 128 KiB per read; every chunk goes to all three digests, so each file is read only once.
      final byte[] buffer = new byte[128 * 1024];
      long readTotal = 0;
      for( int read = stream.read( buffer ); read >= 0; read = stream.read( buffer ) )
      {
        md5.update( buffer, 0, read );
        sha1.update( buffer, 0, read );
        sha256.update( buffer, 0, read );

        // Progress is reported only for a known positive size. Math.min caps it at fileSize if
        // more bytes are read than the size reported.
        if( fileSize > 0 )
        {
          readTotal += read;
          monitor.setProgress( Math.min( readTotal, fileSize ), fileSize );
        }
        // Checked after every chunk, so a cancel takes effect within one buffer read.
        if( cancellable.isCancelled() )
        {
          return( null );
        }
      }
    }
    catch( IOException exception )
    {
      // The error is shown on the runner's shell; returning null then aborts run for all files.
      MessageDialogs.showError( null, "Calculate Checksum", "Failed to read '" + fileSource.getName() + "'.", "Details: " + exception.getMessage(), false, owner.runner.getShell() );
      return( null );
    }

    // digest() finishes each hash and also resets that digest.
    String md5String = Strings.toHex( md5.digest(), false );
    String sha1String = Strings.toHex( sha1.digest(), false );
    String sha256String = Strings.toHex( sha256.digest(), false );

    return( new ChecksumRecord( fileSource.getName(), md5String, sha1String, sha256String ) );
  }
}
