/*
 * Moves the difference entries of a folder comparison from the current side to the other side,
 * choosing a route by the kinds of the two sides. From SFTP it downloads, from local to SFTP it
 * uploads, and from local to anything else it opens a target page for a single file or for a
 * directory. moveFiles and moveByCopying do the local work: entries are renamed in one step when
 * the target directory exists on the same file system, and anything that cannot be renamed that
 * way is copied and then deleted through MoveVisitor. Conflicts, failures and aborts are all
 * settled through the CopyErrorHandler. moveFiles returns false for an empty set and whenever a
 * step stops the move.
 */
package nortania;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.encoding.io.CharsetWriters;

public final class MoveAction extends AbstractFileOperation {
   static final Logger log = LoggerFactory.getLogger("move");
   final MainPage controller;
   final FileOperations fileSystem;
   final Supplier supplier;

   public static boolean moveFiles(
      Set entries,
      @Nullable RemotePath fixedDir,
      Path targetDir,
      CopyVisitor listener,
      FileOperations fileSystem,
      Cancellation job,
      CopyErrorHandler conflictHandler
   ) {
      FileDeleter deleter = new FileDeleter(fileSystem);
      if (entries.isEmpty()) {
         return false;
      } else {
         // The first entry's parent stands for all entries in the same-file-system test, so the
         // entries are expected to share one parent.
         Path parent = ((Path)entries.iterator().next()).getParent();
         // a target directory that does not exist yet is made by the copying below
         if (Files.isDirectory(targetDir) && CharsetWriters.isSameFileSystem(parent, targetDir)) {
            log.info("Can move from " + parent + " to " + targetDir);
            Set remaining = new HashSet<>();

            for (Path source : (Set<Path>)entries) {
               // The target name is the source file name, or that name resolved under fixedDir
               // when one is given; name.getName() is then placed in targetDir.
               RemotePath name = RemotePath.of(source.getFileName().toString());
               if (fixedDir != null) {
                  name = (RemotePath)Unwrap.unwrap(fixedDir.resolve(name));
               }

               Path target = targetDir.resolve(name.getName());
               log.info("Moving " + source + " to " + target);
               // Existing targets are checked without following links, so a dangling symlink also
               // counts as a conflict.
               if (Files.exists(target, LinkOption.NOFOLLOW_LINKS)) {
                  // A directory source whose target already exists is not asked about here; it is
                  // kept aside to be merged by copying.
                  if (Files.isDirectory(source)) {
                     remaining.add(source);
                     continue;
                  }

                  // ABORT stops the whole move with false. Any answer other than OK leaves this
                  // entry in place and moves on to the next. OK deletes the existing target before
                  // the rename.
                  UserChoice choice = conflictHandler.resolveConflict(source, target);
                  if (choice == UserChoice.ABORT) {
                     return false;
                  }

                  if (choice != UserChoice.OK) {
                     continue;
                  }

                  boolean targetIsDirectory = Files.isDirectory(target);
                  if (!deleter.tryDelete(target, targetIsDirectory, false, conflictHandler)) {
                     return false;
                  }
               }

               try {
                  fileSystem.move(source, target, new CopyOption[0]);
               } catch (IOException e) {
                  log.error("Failed to move " + source + " to " + target);
                  // The handler decides whether a failed rename is skipped, leaving the source in
                  // place, or ends the move with false.
                  if (!conflictHandler.shouldSkipCopyError(source, target, e)) {
                     return false;
                  }
               }
            }

            if (remaining.isEmpty()) {
               return true;
            }

            // Example: moving /a/x.txt and /a/d to /b when /b/d exists renames x.txt and passes
            // only /a/d to moveByCopying.
            entries = remaining;
         }

         // fall back to copying and deleting the entries one by one
         return moveByCopying(entries, fixedDir, listener, fileSystem, job, conflictHandler);
      }
   }

   /**
    * Moves the entries by copying each one and deleting it once it is copied: what is skipped stays, and so do the
    * directories that hold it.
    */
   static boolean moveByCopying(Set entries, @Nullable RemotePath fixedDir, CopyVisitor listener, FileOperations fileSystem, Cancellation job, CopyErrorHandler conflictHandler) {
      log.info("Searching files to move");
      ItemCounter counter = ItemCounter.count(entries, job, false);
      // A null counter fails the move before any entry is walked.
      if (counter == null) {
         return false;
      } else {
         // Totals are reported before the walk starts, so progress has its bounds from the first
         // entry.
         listener.onProgress(counter.getTotal(), counter.getCount());
         boolean moved = counter.walk(new MoveVisitor(fixedDir, listener, conflictHandler, new FileDeleter(fileSystem)), job);
         if (moved) {
            // reportOthers runs only after a complete walk; a walk that stopped returns false
            // without calling it.
            counter.reportOthers(conflictHandler);
         }
         return moved;
      }
   }

   public MoveAction(FolderComparison comparison, MainPage controller, ViewContext context) {
      super(comparison);
      this.controller = controller;
      this.fileSystem = context.getFileOperations();
      this.supplier = context.getPathSupplier();
      init();
   }

   @Override
   protected boolean checkEligible(@NotNull FolderComparison comparison) {
      if (comparison == null) {
         throwNullArgument(0);
      }

      // Eligible only when there is at least one difference and the current side is local or SFTP,
      // the two sources that move handles.
      if (super.checkEligible(comparison) && comparison.getDifferenceCount() != 0) {
         ArchiveItem leftState = comparison.getCurrentState();
         return leftState instanceof LocalFileSystem || leftState instanceof SftpFolder;
      } else {
         return false;
      }
   }

   protected void move(@NotNull FolderComparison comparison) {
      if (comparison == null) {
         throwNullArgument(1);
      }

      Set entries = comparison.getDifferences();
      if (entries.isEmpty()) {
         return;
      }

      Browser refresher = comparison.getCurrent();
      ArchiveItem leftState = comparison.getCurrentState();
      ArchiveItem rightState = comparison.getOtherState();
      CopyErrorHandler conflictHandler = this.controller.createOperation("Move");
      // A current side of any other kind matches none of these branches, and nothing happens.
      if (leftState instanceof SftpFolder) {
         this.download(entries, (SftpFolder)leftState, rightState, refresher, conflictHandler);
      } else if (leftState instanceof LocalFileSystem) {
         LocalFileSystem localFolder = (LocalFileSystem)leftState;
         if (rightState instanceof SftpFolder) {
            this.upload(entries, localFolder, (SftpFolder)rightState, refresher, comparison.getOther(), conflictHandler);
         } else {
            // When pickSingleFile returns an entry a single-file page is shown; otherwise all
            // entries are moved into one directory.
            FileEntry2 entry = TransferAction.pickSingleFile(entries);
            if (entry != null) {
               Path source = localFolder.resolveEntry(entry);
               // The suggested target is the same path, unless the other side is local; then it
               // becomes the entry's path on that side.
               Path target = source;
               if (rightState instanceof LocalFileSystem) {
                  target = ((LocalFileSystem)rightState).resolveEntry(entry);
               }

               TargetFilePage page = new TargetFilePage(source, target, "Move", "Move file", "Provide the target file.", "Move", this.controller.getPanelContext());
               page.open(new MoveConfirmTask(this, page, source, entry, localFolder, conflictHandler));
            } else {
               String title = "Move";
               String message = "Moving " + entries.size() + " items";
               // For a non-local other side, the suggested directory is the nearest local
               // ancestor, found by findLocalPath, which throws if there is none.
               Path targetDir = rightState instanceof LocalFileSystem ? ((LocalFileSystem)rightState).requireRoot() : PathFile.findLocalPath(rightState);
               TargetDirPage page = new TargetDirPage(
                  localFolder.requireRoot(),
                  targetDir,
                  true,
                  "Move",
                  message,
                  "Specify the target path where the moved files should be stored.",
                  "Move",
                  this.controller.getPanelContext()
               );
               page.open(new MoveTaskRunner(this, page, localFolder, entries, conflictHandler, refresher));
            }
         }
      }
   }

   private void download(Set entries, SftpFolder folder, ArchiveItem targetFolder, Browser refresher, CopyErrorHandler conflictHandler) {
      // Uses the same default as a local move: the other side's root, or its nearest local
      // ancestor.
      Path targetDir = targetFolder instanceof LocalFileSystem ? ((LocalFileSystem)targetFolder).requireRoot() : PathFile.findLocalPath(targetFolder);
      String title = "Download";
      String description = "Specify the target path where the downloaded files should be stored.";
      String errorMessage = "Failed to download.";
      String message;
      // A single entry is named in the message, along with whether it is a directory; larger sets
      // are shown only by their count.
      if (entries.size() == 1) {
         FileEntry2 entry = (FileEntry2)entries.iterator().next();
         message = "Download " + (entry.isDirectory() ? "directory" : "file") + " '" + entry.getName() + "'";
      } else {
         message = "Download " + entries.size() + " files";
      }

      TargetDirPage page = new TargetDirPage(
         null, targetDir, false, "Download", message, "Specify the target path where the downloaded files should be stored.", "Move (Download)", this.controller.getPanelContext()
      );
      page.open(new DownloadTask(this, page, folder, entries, conflictHandler, refresher));
   }

   private void upload(Set entries, LocalFileSystem folder, SftpFolder targetFolder, Browser refresher, Browser fallbackRefresher, CopyErrorHandler conflictHandler) {
      DontShowAgainDialog dialog = new DontShowAgainDialog(
         null,
         "Upload",
         "Upload " + entries.size() + " files/directories to the SFTP server?",
         "This will upload the local files to the SFTP server.",
         "Move (Upload)",
         false,
         this.controller.getPanelContext()
      );
      // The upload starts only from the confirmation dialog; both browsers are handed to
      // UploadTask.
      dialog.open(new UploadTask(this, targetFolder, conflictHandler, folder, entries, refresher, fallbackRefresher));
   }

   @Override
   protected void execute(@NotNull Object o) {
      this.move((FolderComparison)o);
   }

   @Override
   protected boolean isEligible(@NotNull Object o) {
      return this.checkEligible((FolderComparison)o);
   }

   /**
    * Always throws IllegalArgumentException naming argument 0.
    */
   private static void throwNullArgument(int index) {
      String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
      throw new IllegalArgumentException(message);
   }
}
