/*
 * Chooses an archive reader for a local file by pairing its lower-cased file extension with a
 * check of the file's first bytes. openArchive tries the zip, tar, gzip, eml and 7z readers in
 * that fixed order and returns the first whose extension check and content check both pass. The
 * force flag drops the extension half of each check. Each probe opens the file afresh and reads
 * only its start; on an IO error it logs at info level and answers false rather than throwing. The
 * tar and gzip probes share decompressIfGzipped, so both detect gzip the same way.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.SneakyThrows;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ArchiveOpener {
   /**
    * Shared by every instance; the probes log their IO failures here.
    */
   private static final Logger log = LoggerFactory.getLogger("filesystem.archive");
   /**
    * Supplies the 7z location that openArchive passes to SevenZipArchive.
    */
   private final ToolsStore rootProvider;
   private final FileOperations fileSystem;
   /**
    * Passed on to the tar.gz and 7z readers.
    */
   private final Supplier supplier;
   private final ProcessSettings options;

   @SneakyThrows
   static InputStream decompressIfGzipped(InputStream in) {
      // Peeks at two bytes. When both are read they are pushed back, so the returned stream still
      // starts at the first byte whether or not it is wrapped in a gzip decoder. A stream shorter
      // than two bytes comes back as the unwrapped pushback stream.
      byte[] header = new byte[2];
      PushbackInputStream pushback = new PushbackInputStream(in, header.length);
      if (pushback.read(header) == header.length) {
         pushback.unread(header);
         // gzip magic bytes 0x1f 0x8b
         if (header[0] == 31 && header[1] == -117) {
            return new GzipCompressorInputStream(pushback);
         }
      }

      return pushback;
   }

   public ArchiveOpener(ToolsStore rootProvider, FileOperations fileSystem, Supplier supplier, ProcessSettings options) {
      this.rootProvider = rootProvider;
      this.fileSystem = fileSystem;
      this.supplier = supplier;
      this.options = options;
   }

   @Nullable
   public ArchiveItem openArchive(Path path, boolean force) {
      Path root = this.rootProvider.getSevenZip();
      String name = path.getFileName().toString().toLowerCase();
      // The order matters: "x.tar.gz" is first tried as tar, and if that probe fails the name
      // still ends with ".gz", so it reaches the plain gzip branch. With force set, every probe
      // runs on content alone, and a file that none accepts goes to SevenZipArchive.
      if ((force || name.endsWith(".zip")) && this.isZip(path)) {
         return new ZipSource(path);
      } else if ((force || name.endsWith(".tgz") || name.endsWith(".tar.gz") || name.endsWith(".tar")) && this.isTarGz(path)) {
         return new TarGzFileSystem(path, this.supplier);
      } else if ((force || name.endsWith(".gz")) && isGzip(path)) {
         return new GzipFileSystem(path);
      } else if ((force || name.endsWith(".eml")) && EmlFile.isValid(path)) {
         return EmlFile.createEml(path);
      } else {
         // Without force, a file that matches no earlier branch opens only if it is named .7z; any
         // other name yields null.
         return force || name.endsWith(".7z")
            ? SevenZipArchive.openArchive(path, root, this.fileSystem, this.supplier, this.options)
            : null;
      }
   }

   public boolean isZip(@NotNull Path archive) {
      if (archive == null) {
         throwNullArgument(0);
      }

      try {
         try (InputStream in = Files.newInputStream(archive)) {
            byte[] header = new byte[4];
            PushbackInputStream pushback = new PushbackInputStream(in, header.length);
            // Files shorter than four bytes are rejected before any signature check.
            if (pushback.read(header) < header.length) {
               return false;
            }

            pushback.unread(header);
            // local file header signature "PK\3\4"
            boolean hasZipHeader = header[0] == 80 && header[1] == 75 && header[2] == 3 && header[3] == 4;
            // The file is accepted if the signature matches or if a ZipInputStream over the stream
            // yields an entry; it is rejected only when both tests fail.
            ZipEntry nextEntry = new ZipInputStream(in).getNextEntry();
            if (!hasZipHeader && nextEntry == null) {
               return false;
            }

            return true;
         }
      } catch (IOException e) {
         log.info("Failed to open '" + archive + "' as zip file.", e);
      }

      return false;
   }

   public boolean isTarGz(@NotNull Path entry) {
      if (entry == null) {
         throwNullArgument(1);
      }

      try {
         try (InputStream in = Files.newInputStream(entry)) {
            InputStream decompressed = decompressIfGzipped(in);
            TarArchiveEntry nextTarEntry = new TarArchiveInputStream(decompressed).getNextTarEntry();
            if (nextTarEntry == null) {
               return false;
            }

            // The first tar header must carry a valid checksum, so gzip data that holds no tar
            // archive is not taken for tar.gz.
            return nextTarEntry.isCheckSumOK();
         }
      } catch (IOException e) {
         // This one parse-failure message is treated as an ordinary non-tar file and is not
         // logged; other IO errors are logged before the probe answers false.
         if (!"Error detected parsing the header".equals(e.getMessage())) {
            log.info("Failed to open '" + entry + "' as tar.gz file.", e);
         }

         return false;
      }
   }

   public boolean is7z(Path archive) {
      try {
         try (InputStream in = Files.newInputStream(archive)) {
            byte[] header = new byte[6];
            // Compares the first six bytes with a fixed signature from left to right and stops at
            // the first mismatch; files shorter than six bytes are rejected.
            if (in.read(header) < header.length) {
               return false;
            }

            int index = 0;
            return header[index++] == 55
               && header[index++] == 122
               && header[index++] == -68
               && header[index++] == -81
               && header[index++] == 39
               && header[index] == 28;
         }
      } catch (IOException e) {
         log.info("Failed to open '" + archive + "' as 7z file.", e);
         return false;
      }
   }

   private static boolean isGzip(@NotNull Path archive) {
      if (archive == null) {
         throwNullArgument(2);
      }

      try {
         try (InputStream in = Files.newInputStream(archive)) {
            // Gzip is detected only by whether decompressIfGzipped wrapped the stream, which
            // depends on the two magic bytes; no data is decompressed.
            return decompressIfGzipped(in) instanceof GzipCompressorInputStream;
         }
      } catch (IOException e) {
         if (!"Error detected parsing the header".equals(e.getMessage())) {
            log.info("Failed to open '" + archive + "' as tar.gz file.", e);
         }

         return false;
      }
   }

   /**
    * Always throws IllegalArgumentException, so a caller's null check never falls through.
    */
   private static void throwNullArgument(int index) {
      String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
      throw new IllegalArgumentException(message);
   }
}
